/*
 * Result type for overspeed announcement decisions; Announce pairs the announcement with a numeric
 * claimId.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement

/**
 * Either an overspeed announcement with its claimId, or None.
 */
sealed interface OverspeedAnnouncementDecision {
    data class Announce(
        val announcement: Announcement,
        val claimId: Long,
    ) : OverspeedAnnouncementDecision

    data object None : OverspeedAnnouncementDecision
}
