/*
 * Terminal session error with its time and a sequence number, which must be at least 1 or
 * construction throws.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.DomainError
import java.time.Instant

data class DrivingSessionTerminalEvent(
    val sequence: Long,
    val error: DomainError,
    val occurredAt: Instant,
) {
    init {
        require(sequence > 0L) { "sequence must be positive" }
    }
}
