package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementIdentity
import com.galreto.nextlimit.core.domain.AnnouncementPreferences
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Singleton
import kotlinx.coroutines.Deferred

/**
 * One instance per injector scope, so generation and preferences are shared by every caller.
 */
@Singleton
class DrivingAnnouncementPipeline {
    private var generation: Long = 0L
    private var preferences: UserPreferences? = null

    /**
     * copy() on this data class is shallow, so every copy shares the same speechStarted flag and
     * task as the original.
     */
    private data class ActivePlayback(
        val generation: Long,
        val claim: PlaybackClaim,
        val announcement: Announcement,
        val behavior: AudioBehavior,
        val speechStarted: AtomicBoolean,
        val task: Deferred<Unit>,
    )

    private data class CurrentLimitInput(
        val preferences: AnnouncementPreferences,
        val now: Instant,
    )

    private data class DecisionInput(
        val generation: Long,
        val motion: VehicleMotion?,
        val preferences: UserPreferences,
        val now: Instant,
    )

    private data class PipelineCancellation(
        val playback: ActivePlayback?,
        val queued: QueuedPlayback?,
    )

    /**
     * Each claim is a data class, so two claims with equal fields compare equal. Because the
     * interface is sealed, an exhaustive when over it must be updated whenever a subtype is added.
     */
    private sealed interface PlaybackClaim {
        data class SpeedLimitChange(
            val identity: AnnouncementIdentity,
        ) : PlaybackClaim

        data class CurrentSpeedLimit(
            val claimId: Long,
        ) : PlaybackClaim

        data class Overspeed(
            val claimId: Long,
        ) : PlaybackClaim

        data class SafetyZone(
            val zoneId: String,
        ) : PlaybackClaim

        data class Release(
            val identity: AnnouncementIdentity,
        ) : PlaybackClaim

        data class Promotional(
            val variantId: String,
        ) : PlaybackClaim
    }

    private companion object {
        /**
         * Qualities not listed here are outside the set, including any enum values added later.
         */
        val USABLE_LOCATION_QUALITIES: Set<LocationQuality> = setOf(
            LocationQuality.GOOD,
            LocationQuality.REDUCED,
        )
    }

}
