/*
 * Keeps the most recent terminal error as observable state: record numbers each error from a
 * counter and publishes it, clear removes it without resetting the counter, and both run under one
 * lock.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.model.DomainError
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the latest terminal error event of the driving session.
 *
 * Each recorded event gets the next sequence number; [clear] resets the event to null.
 */
@Singleton
class DrivingSessionTerminalStore
    @Inject
    constructor(private val clock: Clock) {
        private val lock = Any()
        // Not reset by clear, so events stay distinguishable by sequence: after two records and a
        // clear, the next record gets 3.
        private var sequence = 0L
        private val mutableEvent = MutableStateFlow<DrivingSessionTerminalEvent?>(null)
        val event: StateFlow<DrivingSessionTerminalEvent?> = mutableEvent.asStateFlow()

        fun record(error: DomainError): DrivingSessionTerminalEvent =
            synchronized(lock) {
                // Inside the lock, so concurrent calls never share a number.
                sequence += 1L
                DrivingSessionTerminalEvent(
                    sequence = sequence,
                    error = error,
                    occurredAt = clock.now(),
                ).also { mutableEvent.value = it }
            }

        fun clear() {
            synchronized(lock) {
                mutableEvent.value = null
            }
        }
    }
