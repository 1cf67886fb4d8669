/*
 * Reports how one audio announcement ended, so callers can tell outcomes where speech had begun
 * (completed, cancelled, failed with a DomainError) from those where nothing was spoken
 * (invalidated, focus denied).
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.model.DomainError

/**
 * Outcome of one audio announcement; [speechStarted] tells whether speaking was begun.
 */
sealed interface AudioAnnouncementResult {
    val speechStarted: Boolean

    data object Completed : AudioAnnouncementResult {
        override val speechStarted = true
    }

    /** The announcement no longer applied just before speaking, so nothing was spoken. */
    data object Invalidated : AudioAnnouncementResult {
        override val speechStarted = false
    }

    /**
     * Audio focus was not granted, so speaking never began.
     */
    data object FocusDenied : AudioAnnouncementResult {
        override val speechStarted = false
    }

    data object Cancelled : AudioAnnouncementResult {
        override val speechStarted = true
    }

    data class Failed(val error: DomainError) : AudioAnnouncementResult {
        override val speechStarted = true
    }
}
