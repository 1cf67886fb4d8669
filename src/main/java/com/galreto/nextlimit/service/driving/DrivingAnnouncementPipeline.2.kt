package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementFormatter
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementPolicy
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.TripPromotionState
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * There is one instance per injection component, so the mutable fields below carry over between
 * driving sessions unless they are reset.
 */
@Singleton
internal class DrivingAnnouncementPipeline @Inject constructor(
    private val announcementEngine: SpeedAnnouncementEngine,
    private val currentSpeedLimitAnnouncementEngine: CurrentSpeedLimitAnnouncementEngine,
    private val overspeedAnnouncementEngine: OverspeedAnnouncementEngine,
    private val safetyZoneAnnouncementEngine: SafetyZoneAnnouncementEngine,
    private val releaseAnnouncementEngine: ReleaseAnnouncementEngine,
    private val audioAnnouncementCoordinator: AudioAnnouncementCoordinator,
    private val speechEngine: SpeechEngine,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val runtimeStore: DrivingSessionRuntimeStore,
    private val repository: DriveSessionRepository,
    private val terminalStore: DrivingSessionTerminalStore,
    private val clock: Clock,
    private val ownerScope: CoroutineScope,
) {
    /**
     * These are two separate locks. Code holding one of them does not exclude code holding the
     * other.
     */
    private val stateMutex = Mutex()
    private val snapshotMutex = Mutex()
    private val promotionalAnnouncementPolicy = PromotionalAnnouncementPolicy()
    private val promotionalAnnouncementFormatter = PromotionalAnnouncementFormatter()

    private var active = false
    private var generation = 0L
    private var sessionJob: Job? = null
    private var speechRecoveryJob: Job? = null

    private var queuedPlayback: QueuedPlayback? = null
    private var activePlayback: ActivePlayback? = null

    private var decisionPendingAfterPlayback = false
    private val retryableFailures = mutableMapOf<String, Int>()
    private var latestMotion: VehicleMotion? = null
    private var latestSnapshot: SpeedLimitSnapshot? = null
    /**
     * Holds default preferences until it is replaced.
     */
    private var preferences = UserPreferences()
    private var mutedUntil: Instant? = null
    private var promotionState = TripPromotionState()
    private var lastPersistedPromotionDistanceMeters = 0.0
    private var lastTripMotionSample: TripMotionSample? = null

    /**
     * Exposes the speech engine's own state flow. This class adds nothing to it.
     */
    val speechState: StateFlow<SpeechEngineState> = speechEngine.state

    private companion object {
        const val AUDIO_STOP_ERROR_CONTEXT = "audio_announcement_stop"
        const val AUDIO_STOP_TIMEOUT_CONTEXT = "audio_announcement_stop_timeout"
        const val AUDIO_STOP_TIMEOUT_MILLIS = 3000L
        const val AUDIO_TRANSACTION_ERROR_CONTEXT = "audio_announcement_transaction"
        const val MAXIMUM_MOTION_SAMPLE_GAP_MILLIS = 30000L
        /**
         * 70 m/s is 252 km/h.
         */
        const val MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND = 70.0
        const val MAX_RETRYABLE_FAILURES = 1
        /**
         * This is a Double, so dividing a Long millisecond count by it keeps the fraction: 1500 ms
         * becomes 1.5 s rather than 1.
         */
        const val MILLIS_PER_SECOND = 1000.0
        /**
         * 1 m/s is 3.6 km/h.
         */
        const val MINIMUM_EVENT_SPEED_METERS_PER_SECOND = 1.0
        const val PIPELINE_JOB_STOP_TIMEOUT_CONTEXT = "announcement_pipeline_job_stop_timeout"
        const val PIPELINE_JOB_STOP_TIMEOUT_MILLIS = 3000L
        const val PIPELINE_STOP_REASON = "Driving announcement pipeline stopped"
        const val PROMOTION_DISTANCE_CHECKPOINT_METERS = 1000.0
        const val SPEECH_RETRY_BACKOFF_MULTIPLIER = 2
        const val SPEECH_RETRY_INITIAL_DELAY_MILLIS = 1000L
        /**
         * Doubling from 1000 ms reaches the 16000 ms cap exactly at the fifth delay: 1, 2, 4, 8
         * and 16 seconds, 31 seconds in all.
         */
        const val SPEECH_RETRY_MAX_ATTEMPTS = 5
        const val SPEECH_RETRY_MAX_DELAY_MILLIS = 16000L

        // Location fixes of these qualities are trusted for announcements.
        val USABLE_LOCATION_QUALITIES: Set<LocationQuality> =
            setOf(LocationQuality.GOOD, LocationQuality.REDUCED)
    }
}
