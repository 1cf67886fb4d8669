package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Singleton scope means sessionJob and preferences are shared by every injection site in that
 * scope, not held per caller.
 */
@Singleton
class DrivingAnnouncementPipeline {
    private var sessionJob: Job? = null
    private var preferences: UserPreferences? = null

    /**
     * Both fields default to null, so either can be omitted.
     */
    private data class PlaybackContinuation(
        val queued: QueuedPlayback? = null,
        val snapshot: SpeedLimitSnapshot? = null
    )

    private enum class PlaybackRegistration {
        ACCEPTED,
        MUTED,
        INVALIDATED,
        BUSY
    }

    private data class PlaybackSetup(
        val scope: CoroutineScope
    )

    private data class PreferenceUpdate(
        val playback: ActivePlayback?,
        val queued: QueuedPlayback?,
        val shouldInitializeSpeech: Boolean
    )

    private data class QueuedPlayback(
        val input: DecisionInput,
        val claim: PlaybackClaim,
        val announcement: Announcement
    )

    /**
     * Motion is nullable but snapshot and preferences are not, so a revalidation can be built
     * before any motion sample exists, but never without a snapshot and preferences.
     */
    private data class RevalidationInput(
        val motion: VehicleMotion?,
        val snapshot: SpeedLimitSnapshot,
        val preferences: UserPreferences,
        val now: Instant
    )

    // Private because its properties expose the private QueuedPlayback type.
    private data class StoppedPipeline(
        val playback: ActivePlayback?,
        val queued: QueuedPlayback?,
        val sessionJob: Job?
    )

    private data class TripMotionSample(
        val speedMetersPerSecond: Double,
        val observedAt: Instant
    )

}
