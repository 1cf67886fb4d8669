package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.TripPromotionState
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DrivingAnnouncementPipeline internal constructor(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val motionRepository: VehicleMotionRepository,
    private val snapshotRepository: SpeedLimitSnapshotRepository,
    private val historyRepository: SpeedLimitHistoryRepository,
    private val speechPlayer: SpeechPlayer,
    private val runtimeStore: DrivingSessionRuntimeStore,
    private val clock: Clock,
    private val announcementEngine: SpeedAnnouncementEngine,
    private val currentSpeedLimitAnnouncementEngine: CurrentSpeedLimitAnnouncementEngine,
    private val overspeedAnnouncementEngine: OverspeedAnnouncementEngine,
    private val safetyZoneAnnouncementEngine: SafetyZoneAnnouncementEngine,
    private val releaseAnnouncementEngine: ReleaseAnnouncementEngine,
    private val motionSchedulingStrategy: MotionSchedulingStrategy,
    private val ownerScope: CoroutineScope,
    private val voiceFeedbackPublisher: VoiceFeedbackPublisher,
) {
    private val stateMutex = Mutex()
    private var sessionJob: Job? = null
    private var generation = 0L
    private var active = false
    private var latestMotion: VehicleMotion? = null
    private var latestSnapshot: SpeedLimitSnapshot? = null
    private var preferences: UserPreferences? = null
    private var mutedUntil: Instant? = null
    private var activePlayback: ActivePlayback? = null
    private var queuedPlayback: QueuedPlayback? = null
    private var decisionPendingAfterPlayback = false
    private var speechRecoveryJob: Job? = null
    private val retryableFailures = mutableMapOf<String, Int>()
    private var promotionState: TripPromotionState? = null
    private var lastTripMotionSample: TripMotionSample? = null
    private var lastPersistedPromotionDistanceMeters = 0.0

    // Loads preferences and runtime state, resets the announcement engines, opens a fresh
    // session under the state lock and starts the preference collector.
    suspend fun start(): Boolean {
        // Only the current stored values are read; later changes arrive through the collector
        // below.
        val storedPreferences = userPreferencesRepository.preferences.first()
        val storedRuntimeState = runtimeStore.state.first()
        val startedAt = clock.now()
        val startupPromotionState = preparePromotionState(
            preferences = storedPreferences,
            storedState = storedRuntimeState.promotion,
            now = startedAt,
        )
        // An expired mute is dropped here and also cleared from the store, so it is not reloaded
        // on the next start.
        val startupMutedUntil = storedRuntimeState.mutedUntil?.takeIf { it.isAfter(startedAt) }
        if (storedRuntimeState.mutedUntil != null && startupMutedUntil == null) {
            runtimeStore.setMutedUntil(null)
        }
        announcementEngine.reset()
        currentSpeedLimitAnnouncementEngine.reset()
        overspeedAnnouncementEngine.reset()
        safetyZoneAnnouncementEngine.reset()
        releaseAnnouncementEngine.reset()

        // Child of the owner's job, so cancelling the owner also ends this session, while a
        // failing child does not cancel its siblings.
        val job = SupervisorJob(ownerScope.coroutineContext[Job])
        val scope = CoroutineScope(ownerScope.coroutineContext + job)
        stateMutex.withLock {
            // Each start gets a new generation number.
            generation += 1
            active = true
            latestMotion = null
            latestSnapshot = null
            preferences = storedPreferences
            mutedUntil = startupMutedUntil
            sessionJob = job
            speechRecoveryJob = null
            activePlayback = null
            queuedPlayback = null
            decisionPendingAfterPlayback = false
            retryableFailures.clear()
            promotionState = startupPromotionState
            lastTripMotionSample = null
            // The baseline starts at the loaded distance, so later progress is measured from the
            // startup value.
            lastPersistedPromotionDistanceMeters = startupPromotionState.distanceMeters
        }
        // With voice disabled there is nothing to prepare, so start() reports success.
        val speechReady = if (!storedPreferences.voiceAnnouncementsEnabled) {
            true
        } else {
            initializeSpeech(storedPreferences)
        }

        // Created lazily so no preference can be applied before the check below confirms this
        // session is still the current one.
        val preferencesJob = scope.launch(start = CoroutineStart.LAZY) {
            userPreferencesRepository.preferences.collect { updatedPreferences ->
                val shouldInitializeSpeech = stateMutex.withLock {
                    val previousPreferences = preferences
                    preferences = updatedPreferences
                    // True only on a disabled-to-enabled change; a null previous value counts as
                    // no change.
                    previousPreferences?.voiceAnnouncementsEnabled == false &&
                        updatedPreferences.voiceAnnouncementsEnabled
                }
                // Initialization is also retried on any emission while voice is enabled but the
                // player is not ready.
                if (
                    updatedPreferences.voiceAnnouncementsEnabled &&
                    (shouldInitializeSpeech || !speechPlayer.isReady())
                ) {
                    initializeSpeech(updatedPreferences)
                }
            }
        }
        // The collector only runs if no other session replaced this one meanwhile.
        stateMutex.withLock {
            // A later start() or a stop in the meantime replaces sessionJob or clears active; the
            // collector is then cancelled unstarted.
            if (active && sessionJob === job) {
                preferencesJob.start()
            } else {
                preferencesJob.cancel()
            }
        }

        return speechReady
    }

}
