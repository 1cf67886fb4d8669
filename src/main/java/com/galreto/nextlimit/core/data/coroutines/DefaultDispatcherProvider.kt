/*
 * Maps each dispatcher role to the standard kotlinx.coroutines dispatcher, so other code takes
 * dispatchers by injection instead of naming Dispatchers directly.
 */
package com.galreto.nextlimit.core.data.coroutines

import com.galreto.nextlimit.core.domain.DispatcherProvider
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DefaultDispatcherProvider @Inject constructor() : DispatcherProvider {
    override val io: CoroutineDispatcher = Dispatchers.IO
    override val default: CoroutineDispatcher = Dispatchers.Default
    override val main: CoroutineDispatcher = Dispatchers.Main
}
