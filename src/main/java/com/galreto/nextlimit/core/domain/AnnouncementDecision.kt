package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement

/**
 * Decision for the next speed-limit change: announce it, wait for the given reason, or nothing.
 */
sealed interface AnnouncementDecision {
    data class Announce(
        val identity: AnnouncementIdentity,
        val announcement: Announcement,
    ) : AnnouncementDecision

    data class Wait(val reason: AnnouncementWaitReason) : AnnouncementDecision

    data object None : AnnouncementDecision
}
