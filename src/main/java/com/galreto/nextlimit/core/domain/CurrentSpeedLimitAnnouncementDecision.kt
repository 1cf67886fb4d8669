/*
 * The outcome of deciding whether to announce the current limit: Announce carries the announcement
 * and a claim id, and None means nothing is announced.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement

public sealed interface CurrentSpeedLimitAnnouncementDecision {
    public data class Announce(
        val announcement: Announcement,
        val claimId: Long,
    ) : CurrentSpeedLimitAnnouncementDecision

    public data object None : CurrentSpeedLimitAnnouncementDecision
}
