/*
 * Groups the I/O, background and main coroutine dispatchers so callers can inject them.
 */
package com.galreto.nextlimit.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
    val main: CoroutineDispatcher
}
