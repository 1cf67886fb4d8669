package com.galreto.nextlimit.core.domain

/**
 * How a claimed announcement ended: a retryable failure lets the engine offer it again.
 */
enum class AnnouncementOutcome {
    COMPLETED,
    DISCARDED,
    RETRYABLE_FAILURE,
}
