/*
 * Timing limits for promotional announcements during a drive: the minimum trip time, the extra
 * deferral window, the quiet time before driving events and the freshness cutoff for state.
 */
package com.galreto.nextlimit.core.model

import java.time.Duration

object PromotionalAnnouncementDefaults {
    /** Trip time required before a promotional announcement may play. */
    val MINIMUM_TRIP_DURATION: Duration = Duration.ofMinutes(10)

    /** How long past MINIMUM_TRIP_DURATION an unstable drive may keep deferring it. */
    val MAXIMUM_DEFER_DURATION: Duration = Duration.ofMinutes(5)

    /** No promotion plays when a driving event is due within this time. */
    val DRIVING_EVENT_GUARD: Duration = Duration.ofSeconds(30)

    /** Oldest snapshot or motion observation still treated as fresh. */
    val MAXIMUM_STATE_AGE: Duration = Duration.ofSeconds(10)
}
