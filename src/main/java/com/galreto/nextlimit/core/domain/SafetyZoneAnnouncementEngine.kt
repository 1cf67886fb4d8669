/*
 * Announces upcoming safety zones one at a time with the same claim protocol as the other engines.
 * decide claims the nearest unhandled announceable zone, revalidate confirms that it is still
 * announceable, and complete frees the claim. Zones are tracked by id, and a zone completed with
 * any outcome other than a retryable failure is skipped while its id remains in handled.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.UpcomingSafetyZone
import java.time.Instant
import kotlin.math.roundToInt

/**
 * At most this many zone ids stay in handled; adding one more evicts the oldest inserted.
 */
private const val MAXIMUM_REMEMBERED_ZONES = 64

/**
 * Announces each upcoming safety (speed-control) zone once, when the nearest reliable zone is
 * within the policy's maximum lead distance. A retryable failure leaves the zone open for a later
 * decision.
 */
class SafetyZoneAnnouncementEngine(
    private val textFormatter: AnnouncementTextFormatter = AnnouncementTextFormatter(),
) {
    private val stateLock = Any()
    private var activeZoneId: String? = null
    private val handled = LinkedHashSet<String>()

    fun decide(
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
        now: Instant,
    ): SafetyZoneAnnouncementDecision = synchronized(stateLock) {
        if (activeZoneId != null) return@synchronized SafetyZoneAnnouncementDecision.None
        // Handled zones are removed before the nearest is chosen. For example, with zones at 150 m
        // (handled) and 400 m, both within the lead distance, the 400 m zone is picked.
        val zone = snapshot.announceableZones(preferences)
            .filterNot { it.id in handled }
            .minByOrNull { it.distanceMeters }
            ?: return@synchronized SafetyZoneAnnouncementDecision.None

        activeZoneId = zone.id
        SafetyZoneAnnouncementDecision.Announce(
            zone.id,
            Announcement(
                id = "safety-zone:${zone.id}",
                text = textFormatter.formatSafetyZone(preferences.speechLanguage),
                createdAt = now,
                distanceMeters = zone.distanceMeters.roundToInt(),
            ),
        )
    }

    fun revalidate(
        zoneId: String,
        snapshot: SpeedLimitSnapshot,
        preferences: AnnouncementPreferences,
    ): Boolean = synchronized(stateLock) {
        // Uses the same filter as decide, so the check fails for a zone now beyond the lead
        // distance, below the confidence threshold or gone from the snapshot.
        activeZoneId == zoneId && snapshot.announceableZones(preferences).any { it.id == zoneId }
    }

    fun complete(zoneId: String, outcome: AnnouncementOutcome): Boolean = synchronized(stateLock) {
        if (activeZoneId != zoneId) return@synchronized false
        activeZoneId = null
        if (outcome != AnnouncementOutcome.RETRYABLE_FAILURE) {
            handled.add(zoneId)
            if (handled.size > MAXIMUM_REMEMBERED_ZONES) handled.remove(handled.first())
        }
        true
    }

    fun reset() = synchronized(stateLock) {
        activeZoneId = null
        handled.clear()
    }

    private fun SpeedLimitSnapshot.announceableZones(
        preferences: AnnouncementPreferences,
    ): List<UpcomingSafetyZone> {
        // Any provider health other than READY hides all zones.
        if (providerHealth != ProviderHealth.READY) return emptyList()
        val policy = preferences.policy
        return upcomingSafetyZones.filter {
            it.distanceMeters <= policy.maximumLeadDistanceMeters &&
                it.confidence.isKnown &&
                it.confidence >= policy.minimumConfidence
        }
    }
}
