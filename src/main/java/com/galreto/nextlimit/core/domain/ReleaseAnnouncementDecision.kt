/*
 * Result of the release-announcement check: either nothing, or an announcement paired with its
 * identity.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement

sealed interface ReleaseAnnouncementDecision {
    data object None : ReleaseAnnouncementDecision

    data class Announce(
        val announcement: Announcement,
        val identity: AnnouncementIdentity,
    ) : ReleaseAnnouncementDecision
}
