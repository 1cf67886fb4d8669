/*
 * Lets a test hand one dispatcher, such as an unconfined one or a virtual-time one, to code that
 * asks for separate io, default and main dispatchers.
 */
package com.galreto.nextlimit.core.data

import com.galreto.nextlimit.core.domain.DispatcherProvider
import kotlinx.coroutines.CoroutineDispatcher

/** Runs every dispatcher of the code under test on the one the test gives. */
class TestDispatchers(dispatcher: CoroutineDispatcher) : DispatcherProvider {
    override val io: CoroutineDispatcher = dispatcher
    override val default: CoroutineDispatcher = dispatcher
    override val main: CoroutineDispatcher = dispatcher
}
