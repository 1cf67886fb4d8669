package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.TripPromotionState
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

@Singleton
class DrivingAnnouncementPipeline(
    private val speechEngine: SpeechEngine,
    private val terminalStore: DrivingSessionTerminalStore,
    preferences: UserPreferences,
) {
    /**
     * Replaced under stateMutex by updatePreferences.
     */
    private var preferences: UserPreferences = preferences

    private val stateMutex = Mutex()

    /** Mutable session state below is guarded by [stateMutex]. */
    private val announcementEngine =
        SpeedAnnouncementEngine(initialWarningTimeoutEpochMillis = preferences.speedWarningTimeoutEpochMillis)
    private val currentSpeedLimitAnnouncementEngine = CurrentSpeedLimitAnnouncementEngine()
    private val overspeedAnnouncementEngine = OverspeedAnnouncementEngine()
    private val safetyZoneAnnouncementEngine = SafetyZoneAnnouncementEngine()
    private val releaseAnnouncementEngine = ReleaseAnnouncementEngine()
    private var active = false
    private var promotionState = TripPromotionState()
    private var lastTripMotionSample: TripMotionSample? = null
    private var lastPersistedPromotionDistanceMeters = 0.0
    private var latestMotion: VehicleMotion? = null
    private var latestSnapshot: SpeedLimitSnapshot? = null
    private var mutedUntil: Instant? = null
    private var generation = 0L
    private var activePlayback: ActivePlayback? = null
    private var queuedPlayback: QueuedPlayback? = null
    private var decisionPendingAfterPlayback = false
    private val retryableFailures = mutableMapOf<String, Int>()
    private var sessionJob: Job? = null
    private var speechRecoveryJob: Job? = null

    /** Schedules a speech re-initialization after a short delay. */
    suspend fun recoverSpeechWithBackoff() {
        // Not forced, and waits 1_000 ms before the first attempt.
        scheduleSpeechInitialization(force = false, initialDelayMillis = SPEECH_RECOVERY_INITIAL_DELAY_MS)
    }

    suspend fun stop() {
        // State is captured and cleared under the lock. Cancelling, joining for up to 3 s and
        // resetting the engines happen after release, so the mutex is never held while waiting.
        val stopped = stateMutex.withLock {
            // Bumping the generation marks work started under the previous generation as stale.
            generation += 1
            active = false
            latestMotion = null
            latestSnapshot = null
            mutedUntil = null
            val stopped = StoppedPipeline(activePlayback, queuedPlayback, sessionJob).also {
                activePlayback = null
                queuedPlayback = null
                sessionJob = null
                speechRecoveryJob = null
                decisionPendingAfterPlayback = false
                retryableFailures.clear()
                promotionState = TripPromotionState()
                lastTripMotionSample = null
                lastPersistedPromotionDistanceMeters = 0.0
            }
            stopped
        }
        val playback = stopped.playback
        // The queued claim is completed as DISCARDED before the active playback is cancelled.
        completeIfPresent(stopped.queued?.claim, AnnouncementOutcome.DISCARDED)
        if (playback == null) {
            stopAudioCoordinator()
        } else {
            cancelPlayback(playback, AnnouncementOutcome.DISCARDED)
        }
        stopped.sessionJob?.cancel()
        // Waits a bounded time for the stopped session job, even if the caller is cancelled; a timeout is recorded.
        withContext(NonCancellable) {
            try {
                withTimeout(3_000L) {
                    stopped.sessionJob?.join()
                }
            } catch (e: TimeoutCancellationException) {
                // The timeout is recorded rather than thrown, so stop still goes on to reset the
                // engines.
                terminalStore.record(
                    DomainError.Unexpected(PIPELINE_JOB_STOP_TIMEOUT_ERROR),
                )
            }
        }
        // Engines are reset only after the session job finished or the 3_000 ms wait expired.
        announcementEngine.reset()
        currentSpeedLimitAnnouncementEngine.reset()
        overspeedAnnouncementEngine.reset()
        safetyZoneAnnouncementEngine.reset()
        releaseAnnouncementEngine.reset()
    }

    internal suspend fun updatePreferences(updated: UserPreferences) {
        val update = stateMutex.withLock {
            // This return leaves updatePreferences entirely, and withLock still releases the
            // mutex. An inactive pipeline or unchanged preferences cause no change.
            if (!active || preferences == updated) return
            val previous = preferences
            preferences = updated
            val speechConfigChanged = speechConfigurationDiffersFrom(previous, updated)
            val invalidateGeneration = announcementInputsDifferFrom(previous, updated)
            // Changed announcement inputs invalidate the current generation and detach pending playback.
            val playback: ActivePlayback?
            if (invalidateGeneration) {
                generation += 1
                playback = activePlayback
                activePlayback = null
            } else {
                playback = null
            }
            // The queued item is detached only when the generation was bumped. Otherwise it stays
            // queued under the new preferences.
            PreferenceUpdate(
                playback = playback,
                queued = queuedPlayback?.takeIf { invalidateGeneration }
                    ?.also { queuedPlayback = null },
                shouldInitializeSpeech = updated.voiceAnnouncementsEnabled &&
                        (!previous.voiceAnnouncementsEnabled || speechConfigChanged),
            )
        }
        // Cancellation and completion run after the lock is released. Both receive null when
        // nothing was detached.
        cancelPlayback(update.playback, AnnouncementOutcome.DISCARDED)
        completeIfPresent(update.queued?.claim, AnnouncementOutcome.DISCARDED)
        if (!update.shouldInitializeSpeech) return
        // Speech re-initializes with force and no delay only when voice is enabled and was just
        // switched on or its speech configuration changed.
        scheduleSpeechInitialization(force = true, initialDelayMillis = 0L)
    }

    /** Returns true only if the engine initialized and reports READY; recoverable engine errors yield false. */
    private suspend fun initializeSpeech(preferences: UserPreferences): Boolean {
        return try {
            speechEngine.initialize(
                preferences.speechLanguage.languageTag,
                preferences.speechRate,
                preferences.speechVoiceId,
            )
            // An initialize call that doesn't throw still yields false unless the engine reports
            // READY.
            speechEngine.state.value == SpeechEngineState.READY
        } catch (error: CancellationException) {
            throw error
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: IllegalStateException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }
}

private const val SPEECH_RECOVERY_INITIAL_DELAY_MS = 1_000L
private const val PIPELINE_JOB_STOP_TIMEOUT_ERROR =
    "announcement_pipeline_job_stop_timeout"
