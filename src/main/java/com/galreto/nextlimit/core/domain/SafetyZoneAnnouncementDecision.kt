/*
 * Result type for safety-zone decisions; Announce carries the zone id that complete and revalidate
 * expect back.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement

/**
 * Either an announcement for the zone with that id, or None.
 */
sealed interface SafetyZoneAnnouncementDecision {
    data class Announce(
        val zoneId: String,
        val announcement: Announcement,
    ) : SafetyZoneAnnouncementDecision

    data object None : SafetyZoneAnnouncementDecision
}
