/*
 * Turns location fixes and speed-limit snapshots into spoken announcements for one driving session
 * at a time. It plays at most one announcement at once and keeps at most one follow-up queued.
 * Inputs arrive through onLocation, onLocationQuality and onSnapshot, and each snapshot runs a
 * fixed priority chain over the announcement engines. The winning claim is registered and played
 * through the audio coordinator, in a task under the session job. A generation counter, raised by
 * start, stop, mute and announcement-relevant preference changes, ties every decision and playback
 * to the state it was made under, so stale ones are completed as discarded or retryable instead of
 * spoken. start must come before the event methods, which do nothing while inactive; alongside,
 * the pipeline measures trip distance and drives a per-trip promotional message whose state is
 * persisted in the runtime store.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementDecision
import com.galreto.nextlimit.core.domain.AnnouncementIdentity
import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.AnnouncementPreferences
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementDecision
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementDecision
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementFormatter
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementInput
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementPolicy
import com.galreto.nextlimit.core.domain.PromotionalDecision
import com.galreto.nextlimit.core.domain.PromotionalVariant
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementDecision
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementDecision
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.AudioBehavior
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.DomainError
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.PromotionalAnnouncementDefaults
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.TripPromotionState
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.core.model.VehicleLocation
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Narrows the stored preferences to the three fields the engines take. All engine calls that take
 * preferences get this subset, except the release engine, which receives only the speech language.
 */
private fun UserPreferences.toAnnouncementPreferences(): AnnouncementPreferences = AnnouncementPreferences(
    policy = announcementPolicy,
    speechStyle = speechStyle,
    speechLanguage = speechLanguage,
)

/**
 * Any difference here bumps the generation in updatePreferences and discards pending playback.
 * Speech configuration is part of it, so changing only the speech rate also invalidates. Fields
 * outside this list, such as the developer message variant index, are stored without invalidating
 * anything.
 */
private fun UserPreferences.announcementInputsDifferFrom(other: UserPreferences): Boolean =
    voiceAnnouncementsEnabled != other.voiceAnnouncementsEnabled ||
        developerMessagesEnabled != other.developerMessagesEnabled ||
        announcementPolicy != other.announcementPolicy ||
        audioBehavior != other.audioBehavior ||
        speechStyle != other.speechStyle ||
        speechConfigurationDiffersFrom(other)

/**
 * Decides whether speech must be re-initialized after a preference change: rate, language and
 * voice are exactly the arguments passed to the engine's initialize.
 */
private fun UserPreferences.speechConfigurationDiffersFrom(other: UserPreferences): Boolean =
    speechRate != other.speechRate ||
        speechLanguage != other.speechLanguage ||
        speechVoiceId != other.speechVoiceId

// A timestamp is fresh when it is not in the future and not older than the maximum state age.
private fun Instant.isFreshAt(now: Instant): Boolean {
    // Duration.between is negative when this instant lies after now, which is how a future
    // timestamp is rejected.
    val age = Duration.between(this, now)
    return !age.isNegative && age <= PromotionalAnnouncementDefaults.MAXIMUM_STATE_AGE
}

/**
 * A singleton, so every session shares this one instance and its fields; start and stop reset them
 * rather than building a new pipeline. The injected ownerScope's context, with whatever dispatcher
 * it holds, is the base of every coroutine launched here.
 */
@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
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
     * Guards every mutable field below. Most engine, storage and audio calls run after it is
     * released, so state read under it may change before those calls finish.
     */
    private val stateMutex = Mutex()
    /**
     * Serializes onSnapshot, so observing and scheduling one snapshot finish before the next
     * starts. Mutex is not reentrant: a playback reaches onSnapshot again from its own coroutine
     * and simply waits for the lock.
     */
    private val snapshotMutex = Mutex()
    private val promotionalAnnouncementPolicy = PromotionalAnnouncementPolicy()
    private val promotionalAnnouncementFormatter = PromotionalAnnouncementFormatter()

    /**
     * True between start and stop; the event handlers and the scheduling checks do nothing while
     * it is false.
     */
    private var active = false
    /**
     * Raised by start, muteNow, stop, updatePreferences and detachPlayback. Decisions and
     * playbacks carry the value they were made under and are rejected once it moves on.
     */
    private var generation = 0L
    /**
     * Parent of the session's preference collector, speech recovery job and playback tasks, so
     * cancelling it in stop cancels them all.
     */
    private var sessionJob: Job? = null
    /**
     * At most one recovery job runs at a time; the job clears this field itself when it finishes.
     */
    private var speechRecoveryJob: Job? = null

    /**
     * Follow-up announcement to play when the active one ends; it is set together with
     * activePlayback at registration.
     */
    private var queuedPlayback: QueuedPlayback? = null
    /**
     * The single announcement registered to play; registration is refused while this field or
     * queuedPlayback is set.
     */
    private var activePlayback: ActivePlayback? = null

    private var decisionPendingAfterPlayback = false
    /**
     * Failures counted per retryKey. With MAX_RETRYABLE_FAILURES at 1, each key gets one retry
     * before further failures turn into DISCARDED. Cleared on start and stop, and per key once an
     * outcome is not retryable.
     */
    private val retryableFailures = mutableMapOf<String, Int>()
    /**
     * Last reading with usable speed; null until the first one arrives, and the only source of
     * motion for decisions and revalidation.
     */
    private var latestMotion: VehicleMotion? = null
    /**
     * Last snapshot seen while active; it is re-evaluated when a playback ends.
     */
    private var latestSnapshot: SpeedLimitSnapshot? = null
    private var preferences = UserPreferences()
    /**
     * Mute deadline; playback registration and revalidation treat any time before it as muted.
     */
    private var mutedUntil: Instant? = null
    /**
     * Per-trip promotion state, mirrored to the runtime store.
     */
    private var promotionState = TripPromotionState()
    /**
     * Distance last written to the runtime store; it is used only to decide when
     * updateTripDistanceLocked asks for another write.
     */
    private var lastPersistedPromotionDistanceMeters = 0.0
    /**
     * Previous fix, used as the starting point for integrating trip distance.
     */
    private var lastTripMotionSample: TripMotionSample? = null

    val speechState: StateFlow<SpeechEngineState> = speechEngine.state

    // Loads preferences and runtime state, resets the announcement engines, opens a fresh
    // session under the state lock and starts the preference collector.
    suspend fun start(): Boolean {
        // Reads one value of each stored flow instead of collecting; later preference changes
        // arrive through the collector started at the end.
        val storedPreferences = userPreferencesRepository.preferences.first()
        val storedRuntimeState = runtimeStore.state.first()
        val startedAt = clock.now()
        // Promotion state is prepared, and possibly persisted, before the session fields are
        // touched. The clock reading above becomes the trip start when none was stored.
        val startupPromotionState = preparePromotionState(
            preferences = storedPreferences,
            storedState = storedRuntimeState.promotion,
            now = startedAt,
        )
        // A stored mute survives a restart only if its deadline is still ahead, and an expired one
        // is also cleared from the runtime store. Example: a deadline 5 minutes ahead keeps
        // muting, while one from 5 minutes ago is dropped.
        val startupMutedUntil = storedRuntimeState.mutedUntil?.takeIf { it.isAfter(startedAt) }
        if (storedRuntimeState.mutedUntil != null && startupMutedUntil == null) {
            runtimeStore.setMutedUntil(null)
        }
        // Engines are reset before the new generation opens, so decisions in the new session start
        // from reset engines.
        announcementEngine.reset()
        currentSpeedLimitAnnouncementEngine.reset()
        overspeedAnnouncementEngine.reset()
        safetyZoneAnnouncementEngine.reset()
        releaseAnnouncementEngine.reset()

        // A supervisor child of the owner's job: a failing child does not cancel its siblings, and
        // cancelling the owner still cancels the session.
        val job = SupervisorJob(ownerScope.coroutineContext[Job])
        // Only the preference collector is launched in this scope; speech recovery and playback
        // build their own scopes on the same job.
        val scope = CoroutineScope(ownerScope.coroutineContext + job)
        // All session fields are reset in one locked step, so no handler sees a mix of old and new
        // session state.
        stateMutex.withLock {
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
            lastPersistedPromotionDistanceMeters = startupPromotionState.distanceMeters
        }
        // With voice off, start reports success without touching the speech engine.
        val speechReady = if (!storedPreferences.voiceAnnouncementsEnabled) {
            true
        } else {
            initializeSpeech(storedPreferences)
        }

        // Created lazily, so it cannot run before the check below decides whether this session is
        // still current.
        val preferencesJob = scope.launch(start = CoroutineStart.LAZY) {
            userPreferencesRepository.preferences.collect { updatedPreferences ->
                updatePreferences(updatedPreferences)
                // Besides forwarding the update, the collector retries initialization whenever
                // voice is on but the engine is not READY. This call is made directly, not through
                // the recovery job.
                if (
                    updatedPreferences.voiceAnnouncementsEnabled &&
                    speechEngine.state.value != SpeechEngineState.READY
                ) {
                    initializeSpeech(updatedPreferences)
                }
            }
        }
        // The collector only runs if no other session replaced this one meanwhile.
        stateMutex.withLock {
            if (active && sessionJob === job) {
                preferencesJob.start()
            } else {
                // Cancelling a lazy job that never started means its body never runs.
                preferencesJob.cancel()
            }
        }

        // Reports only the startup initialization; a later failure is left to recovery.
        return speechReady
    }

    /**
     * Updates motion and trip distance from a fix. The store write happens outside the lock, so it
     * does not block the other handlers.
     */
    suspend fun onLocation(location: VehicleLocation) {
        // Reduced-quality GPS can still provide a usable speedometer reading.
        val usableSpeed = location.speedMetersPerSecond
            ?.takeIf { location.quality in USABLE_LOCATION_QUALITIES }
        // A fix without speed, or with an unusable quality, yields no motion and is ignored
        // entirely, leaving the previous reading in place.
        val motion = usableSpeed?.let {
            VehicleMotion(it, location.timestamp, location.quality)
        }
        // Returns early when inactive, when there is no motion, or when no distance checkpoint was
        // reached.
        val promotionState = stateMutex.withLock {
            if (!active || motion == null) return@withLock null
            latestMotion = motion
            updateTripDistanceLocked(motion)
        } ?: return
        // A failed write leaves lastPersistedPromotionDistanceMeters unchanged, so the next fix
        // that adds distance asks to persist again.
        if (!persistPromotionState(promotionState)) return
        stateMutex.withLock {
            // maxOf keeps the mark from moving backwards if an older, smaller state finishes
            // persisting after a newer one.
            lastPersistedPromotionDistanceMeters = maxOf(
                lastPersistedPromotionDistanceMeters,
                promotionState.distanceMeters,
            )
        }
    }

    /**
     * Qualities outside the usable set leave the stored reading as it was rather than clearing it.
     */
    suspend fun onLocationQuality(quality: LocationQuality) = stateMutex.withLock {
        // Update the latest usable reading's quality in place, keeping its fix time.
        if (active && quality in USABLE_LOCATION_QUALITIES) {
            latestMotion = latestMotion?.copy(locationQuality = quality)
        }
    }

    /**
     * Every snapshot is observed by the current-limit engine, even when the decision step is
     * deferred.
     */
    suspend fun onSnapshot(snapshot: SpeedLimitSnapshot) = snapshotMutex.withLock {
        // Keep snapshot handling serial.
        observeCurrentSpeedLimit(snapshot)

        // While a playback is pending, the snapshot is only stored. Unless a follow-up plays
        // first, executePlayback re-runs this method with latestSnapshot when it ends.
        if (deferUntilActiveSpeechFinishes()) return@withLock
        scheduleNextAnnouncement(snapshot)
    }

    /**
     * While a playback is active or queued, the decision waits: the flag asks for a fresh one, and
     * the playback re-evaluates the latest snapshot when it ends.
     */
    private suspend fun deferUntilActiveSpeechFinishes(): Boolean = stateMutex.withLock {
        val busy = active && (activePlayback != null || queuedPlayback != null)
        if (busy) decisionPendingAfterPlayback = true
        busy
    }

    /**
     * Stores the snapshot and feeds it to the current-limit engine, with preferences and time
     * captured under the lock; the engine call itself runs unlocked.
     */
    private suspend fun observeCurrentSpeedLimit(snapshot: SpeedLimitSnapshot) {
        val observation: CurrentLimitInput = stateMutex.withLock {
            if (!active) return@withLock null
            latestSnapshot = snapshot
            CurrentLimitInput(
                preferences = preferences.toAnnouncementPreferences(),
                now = clock.now(),
            )
        } ?: return
        currentSpeedLimitAnnouncementEngine.observe(
            snapshot = snapshot,
            preferences = observation.preferences,
            now = observation.now,
        )
    }

    /**
     * Decides which announcement, if any, to schedule for [snapshot].
     *
     * A current posted limit is announced first, with any speed-limit change prediction queued to
     * follow it. Otherwise the first due of a speed-limit change prediction, a safety zone, an
     * overspeed alert and a release is played; when none is due, a promotion is scheduled. Nothing
     * is scheduled without decision input, and without motion only the current limit is considered.
     */
    private suspend fun scheduleNextAnnouncement(snapshot: SpeedLimitSnapshot) {
        // Nothing is scheduled while inactive, with voice announcements off, or before the speech
        // engine is READY.
        val input = captureDecisionInput() ?: return

        val preferences = input.preferences.toAnnouncementPreferences()

        val currentLimitDecision =
            currentSpeedLimitAnnouncementEngine.decide(snapshot, preferences, input.now)
        if (currentLimitDecision is CurrentSpeedLimitAnnouncementDecision.Announce) {
            // A speed-limit change prediction, if the vehicle is moving, is queued to play after the
            // current limit.
            val prediction = input.motion?.let { announcementEngine.decide(it, snapshot, preferences, input.now) }
            // The queued prediction carries the same input, so it plays only if the generation is
            // still unchanged when the current-limit announcement finishes.
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.CurrentSpeedLimit(currentLimitDecision.claimId),
                announcement = currentLimitDecision.announcement,
                queuedAfter = prediction?.toQueuedPlayback(input),
            )
            return
        }

        // No current limit to anchor on right now — the geometry prediction is the only speed-limit
        // news available, so it still gets priority over the safety-zone and alert engines below.
        val motion = input.motion ?: return
        val prediction = announcementEngine.decide(motion, snapshot, preferences, input.now)
        if (prediction is AnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.SpeedLimitChange(prediction.identity),
                announcement = prediction.announcement,
            )
            return
        }

        val safetyZone = safetyZoneAnnouncementEngine.decide(snapshot, preferences, input.now)
        if (safetyZone is SafetyZoneAnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.SafetyZone(safetyZone.zoneId),
                announcement = safetyZone.announcement,
            )
            return
        }

        val overspeed = overspeedAnnouncementEngine.decide(motion, snapshot, preferences, input.now)
        if (overspeed is OverspeedAnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.Overspeed(overspeed.claimId),
                announcement = overspeed.announcement,
            )
            return
        }

        // The release engine takes only the speech language, not the announcement preferences.
        val release = releaseAnnouncementEngine.decide(snapshot, input.preferences.speechLanguage, input.now)
        if (release is ReleaseAnnouncementDecision.Announce) {
            schedulePlayback(
                input = input,
                claim = PlaybackClaim.Release(release.identity),
                announcement = release.announcement,
            )
            return
        }

        schedulePromotion(input, motion, snapshot)
    }

    /**
     * Runs when no other engine wants to speak. The eligibility mark is updated for every outcome,
     * and the formatter may still return null, in which case nothing plays.
     */
    private suspend fun schedulePromotion(
        input: DecisionInput,
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
    ) {
        val promotionInput = promotionInput(input, motion, snapshot)
        val decision = promotionalAnnouncementPolicy.evaluate(promotionInput)
        if (decision == PromotionalDecision.NotEligible || decision == PromotionalDecision.Wait) {
            markPromotionEligibleIfNeeded(promotionInput)
            return
        }
        // Reached only when the decision is neither NotEligible nor Wait.
        val announce = decision as PromotionalDecision.Announce
        markPromotionEligibleIfNeeded(promotionInput)
        val announcement = promotionalAnnouncementFormatter.format(
            variantId = announce.variantId,
            language = input.preferences.speechLanguage,
            now = input.now,
        ) ?: return
        // Promotional claims have no engine to complete, so a rejected registration for them
        // changes no engine state.
        schedulePlayback(input, PlaybackClaim.Promotional(announce.variantId), announcement)
    }

    /**
     * Only an Announce decision becomes a follow-up; any other prediction result yields null, and
     * nothing is queued.
     */
    private fun AnnouncementDecision.toQueuedPlayback(input: DecisionInput): QueuedPlayback? =
        (this as? AnnouncementDecision.Announce)?.let { decision ->
            QueuedPlayback(
                input = input,
                claim = PlaybackClaim.SpeedLimitChange(decision.identity),
                announcement = decision.announcement,
            )
        }

    /**
     * Mutes until the returned deadline; a 15-minute duration gives a deadline 15 minutes after
     * the current clock reading. Raising the generation makes decisions made before the mute fail
     * registration. The playing and queued announcements are detached and discarded.
     */
    suspend fun muteNow(duration: Duration): Instant {
        // Zero or negative durations throw IllegalArgumentException before any state changes.
        require(!duration.isNegative && !duration.isZero) { "Mute duration must be positive" }
        val muteUntil = clock.now().plus(duration)
        val cancellation = stateMutex.withLock {
            generation += 1
            mutedUntil = muteUntil
            decisionPendingAfterPlayback = false
            PipelineCancellation(
                playback = activePlayback.also { activePlayback = null },
                queued = queuedPlayback.also { queuedPlayback = null },
            )
        }
        // Pending playback is dropped whether or not persisting the deadline succeeds.
        try {
            // The in-memory deadline is already set, so muting takes effect even if this write
            // throws.
            runtimeStore.setMutedUntil(muteUntil)
        } catch (cause: Throwable) {
            cancelPlayback(cancellation.playback, AnnouncementOutcome.DISCARDED)
            completeIfPresent(cancellation.queued?.claim, AnnouncementOutcome.DISCARDED)
            throw cause
        }
        cancelPlayback(
            cancellation.playback,
            AnnouncementOutcome.DISCARDED,
        )
        completeIfPresent(
            cancellation.queued?.claim,
            AnnouncementOutcome.DISCARDED,
        )
        return muteUntil
    }

    suspend fun invalidate() = stateMutex.withLock { decisionPendingAfterPlayback = false }

    /** Schedules a speech re-initialization after a short delay. */
    suspend fun recoverSpeechWithBackoff() {
        scheduleSpeechInitialization(force = false, initialDelayMillis = SPEECH_RETRY_INITIAL_DELAY_MILLIS)
    }

    /**
     * Ends the session. State is cleared under the lock first, so every later check sees the
     * session as inactive. Then pending claims are discarded, audio is stopped, the session job is
     * cancelled and joined, and the engines are reset last.
     */
    suspend fun stop() {
        val stopped = stateMutex.withLock {
            generation += 1
            active = false
            latestMotion = null
            latestSnapshot = null
            mutedUntil = null
            StoppedPipeline(activePlayback, queuedPlayback, sessionJob).also {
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
        }
        val playback = stopped.playback
        // The queued announcement never started, so only its claim is completed.
        completeIfPresent(stopped.queued?.claim, AnnouncementOutcome.DISCARDED)
        // With nothing playing, the coordinator is still told to stop; otherwise cancelPlayback
        // stops it while waiting for the task.
        if (playback == null) {
            stopAudioCoordinator()
        } else {
            cancelPlayback(playback, AnnouncementOutcome.DISCARDED)
        }
        // Cancels the preference collector, speech recovery and any playback task still running
        // under this job.
        stopped.sessionJob?.cancel()
        // Waits a bounded time for the stopped session job, even if the caller is cancelled; a timeout is recorded.
        withContext(NonCancellable) {
            try {
                withTimeout(PIPELINE_JOB_STOP_TIMEOUT_MILLIS) {
                    stopped.sessionJob?.join()
                }
            } catch (e: TimeoutCancellationException) {
                terminalStore.record(
                    DomainError.Unexpected(PIPELINE_JOB_STOP_TIMEOUT_CONTEXT),
                )
            }
        }
        // Resetting after the join means claims completed by cancelled playbacks are cleared as
        // well.
        announcementEngine.reset()
        currentSpeedLimitAnnouncementEngine.reset()
        overspeedAnnouncementEngine.reset()
        safetyZoneAnnouncementEngine.reset()
        releaseAnnouncementEngine.reset()
    }

    /**
     * Applies a preference change from the collector. The return inside withLock is non-local and
     * leaves this function, so nothing else runs when the session is inactive or the preferences
     * are unchanged.
     */
    internal suspend fun updatePreferences(updated: UserPreferences) {
        val update = stateMutex.withLock {
            if (!active || preferences == updated) return
            val previous = preferences
            preferences = updated
            val speechConfigChanged = previous.speechConfigurationDiffersFrom(updated)
            val invalidateGeneration = previous.announcementInputsDifferFrom(updated)
            // Changed announcement inputs invalidate the current generation and detach pending playback.
            val playback: ActivePlayback?
            if (invalidateGeneration) {
                generation += 1
                playback = activePlayback
                activePlayback = null
            } else {
                playback = null
            }
            // Only an announcement-relevant change detaches the queued follow-up; otherwise it
            // stays queued. Speech is re-initialized when voice is turned on, or when rate,
            // language or voice changes while voice stays on; turning voice off never triggers it.
            PreferenceUpdate(
                playback = playback,
                queued = queuedPlayback?.takeIf { invalidateGeneration }
                    ?.also { queuedPlayback = null },
                shouldInitializeSpeech = updated.voiceAnnouncementsEnabled &&
                        (!previous.voiceAnnouncementsEnabled || speechConfigChanged),
            )
        }
        cancelPlayback(update.playback, AnnouncementOutcome.DISCARDED)
        completeIfPresent(update.queued?.claim, AnnouncementOutcome.DISCARDED)
        if (!update.shouldInitializeSpeech) return
        // Forced with no delay, so it runs even on a READY engine to apply the new configuration.
        // It is still skipped if a recovery job is already running.
        scheduleSpeechInitialization(force = true, initialDelayMillis = 0L)
    }

    /** Returns true only if the engine initialized and reports READY; recoverable engine errors yield false. */
    private suspend fun initializeSpeech(preferences: UserPreferences): Boolean {
        return try {
            // Success is judged by the engine's state after the call, not merely by the call
            // returning.
            speechEngine.initialize(
                preferences.speechLanguage.languageTag,
                preferences.speechRate,
                preferences.speechVoiceId,
            )
            speechEngine.state.value == SpeechEngineState.READY
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still ends; exception types not
            // listed propagate unchanged.
            throw error
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: IllegalStateException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    /**
     * Launches speech recovery as a child of the session job, so stop cancels it. Nothing starts
     * when the session is inactive, when a recovery job is already running (even for a forced
     * request), when the request is not forced and the engine is READY, or when there is no
     * session job.
     */
    private suspend fun scheduleSpeechInitialization(force: Boolean, initialDelayMillis: Long) {
        val recoveryToStart = stateMutex.withLock {
            if (!active || speechRecoveryJob?.isActive == true) return@withLock null
            if (!force && speechEngine.state.value == SpeechEngineState.READY) return@withLock null

            val parentJob = sessionJob ?: return@withLock null
            lateinit var job: Job
            // Launched lazily so the job is recorded before it can clear itself.
            job = CoroutineScope(ownerScope.coroutineContext + parentJob).launch(
                start = CoroutineStart.LAZY,
            ) {
                runSpeechRecovery(force, initialDelayMillis)
                stateMutex.withLock {
                    if (speechRecoveryJob === job) speechRecoveryJob = null
                }
            }
            speechRecoveryJob = job
            job
        } ?: return
        // Started outside the lock; the job takes stateMutex itself when it finishes.
        recoveryToStart.start()
    }

    /**
     * Makes up to SPEECH_RETRY_MAX_ATTEMPTS initialization attempts. It stops early on success, on
     * stop, or, when not forced, once the engine is READY. Example with a 1000 ms start: waits of
     * 1, 2, 4, 8 and 16 s come before the five attempts. With a 0 ms start the first attempt is
     * immediate and the later waits are 1, 2, 4 and 8 s.
     */
    private suspend fun runSpeechRecovery(force: Boolean, initialDelayMillis: Long) {
        var currentDelayMillis = initialDelayMillis
        repeat(SPEECH_RETRY_MAX_ATTEMPTS) { attempt ->
            if (currentDelayMillis > 0L) delay(currentDelayMillis)

            // Reads the latest preferences on each attempt, so a change made during the wait is
            // used.
            val preferencesToUse = stateMutex.withLock {
                if (
                    !active ||
                    (!force && speechEngine.state.value == SpeechEngineState.READY)
                ) {
                    // This return is non-local and ends the whole recovery, not just the current
                    // attempt.
                    return
                }
                preferences
            }

            val initialized = initializeSpeech(preferencesToUse)
            if (initialized) return

            currentDelayMillis = nextSpeechRetryDelay(attempt, currentDelayMillis)
        }
    }

    // Starts at one second, then doubles up to a 16 second ceiling.
    private fun nextSpeechRetryDelay(attempt: Int, currentDelayMillis: Long): Long =
        when {
            // Doubling a zero delay would stay zero, so the first retry after an immediate attempt
            // jumps to the initial delay instead.
            attempt == 0 && currentDelayMillis == 0L -> SPEECH_RETRY_INITIAL_DELAY_MILLIS
            else -> (currentDelayMillis * SPEECH_RETRY_BACKOFF_MULTIPLIER).coerceAtMost(SPEECH_RETRY_MAX_DELAY_MILLIS)
        }

    /**
     * Takes the generation, motion, preferences and time in one locked read, so the whole decision
     * chain works from one consistent view.
     */
    private suspend fun captureDecisionInput(): DecisionInput? = stateMutex.withLock {
        if (
            !active ||
            !preferences.voiceAnnouncementsEnabled ||
            speechEngine.state.value != SpeechEngineState.READY
        ) {
            return null
        }
        DecisionInput(
            generation = generation,
            motion = latestMotion,
            preferences = preferences,
            now = clock.now(),
        )
    }

    /**
     * Registers and starts a playback in two locked steps, around building the task. If the
     * session is gone or the generation has moved on before the first step, both claims are
     * completed as RETRYABLE_FAILURE without playing.
     */
    private suspend fun schedulePlayback(
        input: DecisionInput,
        claim: PlaybackClaim,
        announcement: Announcement,
        queuedAfter: QueuedPlayback? = null,
    ) {
        val setup = stateMutex.withLock {
            val parent = sessionJob
            if (!active || generation != input.generation || parent == null) {
                null
            } else {
                // The playback scope hangs under the session job, so stop's cancellation reaches
                // the task.
                PlaybackSetup(CoroutineScope(ownerScope.coroutineContext + parent))
            }
        }
        if (setup == null) {
            complete(claim, AnnouncementOutcome.RETRYABLE_FAILURE)
            completeIfPresent(queuedAfter?.claim, AnnouncementOutcome.RETRYABLE_FAILURE)
            return
        }

        val speechStarted = AtomicBoolean(false)
        lateinit var playback: ActivePlayback
        // Started only once the playback has been registered as active.
        val task = setup.scope.async(start = CoroutineStart.LAZY) {
            // playback is assigned below before the task can start, which the lateinit requires.
            executePlayback(playback)
        }
        playback = ActivePlayback(
            generation = input.generation,
            claim = claim,
            announcement = announcement,
            behavior = input.preferences.audioBehavior,
            speechStarted = speechStarted,
            task = task,
        )
        // The checks run in order: invalidated, muted, speech not READY, busy, then accepted.
        // During a mute, decisions still carry the current generation, so they land in MUTED and
        // are discarded rather than retried.
        val registration = stateMutex.withLock {
            val now = clock.now()
            when {
                !active || generation != input.generation -> PlaybackRegistration.INVALIDATED
                mutedUntil?.isAfter(now) == true -> PlaybackRegistration.MUTED
                speechEngine.state.value != SpeechEngineState.READY -> PlaybackRegistration.INVALIDATED
                // Another decision registered first; this one is refused and only marks that a
                // decision is pending.
                activePlayback != null || queuedPlayback != null -> {
                    decisionPendingAfterPlayback = true
                    PlaybackRegistration.BUSY
                }
                else -> {
                    // The active playback and its follow-up are stored together, so no other
                    // registration can slip in between them.
                    activePlayback = playback
                    queuedPlayback = queuedAfter
                    PlaybackRegistration.ACCEPTED
                }
            }
        }
        handlePlaybackRegistration(registration, task, claim, queuedAfter)
    }

    /**
     * Tasks for refused registrations are cancelled before they ever start. executePlayback's
     * cleanup therefore never runs for them, and their claims are completed here instead.
     */
    private fun handlePlaybackRegistration(
        registration: PlaybackRegistration,
        task: Deferred<Unit>,
        claim: PlaybackClaim,
        queuedAfter: QueuedPlayback?,
    ) {
        when (registration) {
            PlaybackRegistration.ACCEPTED -> task.start()
            PlaybackRegistration.MUTED -> {
                complete(claim, AnnouncementOutcome.DISCARDED)
                completeIfPresent(queuedAfter?.claim, AnnouncementOutcome.DISCARDED)
                task.cancel()
            }
            PlaybackRegistration.INVALIDATED,
            PlaybackRegistration.BUSY,
            -> {
                complete(claim, AnnouncementOutcome.RETRYABLE_FAILURE)
                completeIfPresent(queuedAfter?.claim, AnnouncementOutcome.RETRYABLE_FAILURE)
                task.cancel()
            }
        }
    }

    /**
     * Plays one registered announcement through the audio coordinator and always finishes with the
     * same locked cleanup. beforeSpeak lets the coordinator revalidate just before speaking.
     * onSpeechStarted marks that audio began, which turns later failures and cancellations into
     * DISCARDED instead of a retry.
     */
    private suspend fun executePlayback(playback: ActivePlayback) {
        var failure: Throwable? = null
        try {
            try {
                val result =
                    audioAnnouncementCoordinator.announce(
                        announcement = playback.announcement,
                        behavior = playback.behavior,
                        beforeSpeak = {
                            revalidate(playback)
                        },
                        onSpeechStarted = {
                            playback.speechStarted.set(true)
                        },
                    )
                // Only a completed promotion marks the trip's promotion as played, which also
                // stops trip distance from accumulating.
                if (playback.claim is PlaybackClaim.Promotional && result == AudioAnnouncementResult.Completed) {
                    markPromotionPlayed()
                }
                val outcome = resolveOutcome(playback, result)
                complete(playback.claim, outcome)
                // A retry reserved earlier is released once the claim ends in any non-retryable
                // way.
                if (outcome != AnnouncementOutcome.RETRYABLE_FAILURE) clearRetry(playback)
                // A playback whose generation was superseded during speech is not recorded, even
                // though it completed.
                if (result == AudioAnnouncementResult.Completed && isActiveGeneration(playback.generation)) {
                    repository.recordAnnouncement(playback.announcement)
                }
            } catch (cancellation: CancellationException) {
                // The cancellation is caught into failure rather than thrown at once, so the
                // cleanup below still runs; it is rethrown after the cleanup.
                try {
                    // Without started speech, the claim is not completed here; cancelPlayback
                    // completes it before cancelling the task.
                    if (playback.speechStarted.get()) complete(playback.claim, AnnouncementOutcome.DISCARDED)
                    throw cancellation
                } catch (cleanupFailure: CancellationException) {
                    failure = cleanupFailure
                }
            } catch (failedState: IllegalArgumentException) {
                // Argument, state and security failures from the audio path become a claim outcome
                // plus a recorded terminal error, instead of propagating.
                completeFailedTransaction(playback)
            } catch (failedState: IllegalStateException) {
                completeFailedTransaction(playback)
            } catch (securityFailure: SecurityException) {
                completeFailedTransaction(playback)
            }
        } catch (cleanupFailure: Throwable) {
            // Any other throwable, including one raised by the handlers above, is held until the
            // cleanup has run.
            failure = cleanupFailure
        }
        // The shared state is reset even after a failure; the failure is rethrown afterwards.
        val continuation = stateMutex.withLock {
            // Clears the slot only if it still holds this playback; a newer registration is left
            // alone.
            if (activePlayback === playback) activePlayback = null
            decisionPendingAfterPlayback = false
            // The follow-up is taken in every case: it either continues below or is discarded
            // here.
            val queued = queuedPlayback.also { queuedPlayback = null }
            // A follow-up plays only if the session is still active and its decision's generation
            // is still current. Otherwise the latest snapshot is re-evaluated instead, when the
            // session is active.
            if (!active || queued == null || queued.input?.generation != generation) {
                if (queued != null) complete(queued.claim, AnnouncementOutcome.DISCARDED)
                PlaybackContinuation(snapshot = if (active) latestSnapshot else null)
            } else {
                PlaybackContinuation(queued)
            }
        }
        // A failure ends here, after the state has been reset, so no follow-up or re-evaluation
        // starts from a failed or cancelled playback.
        failure?.let { throw it }
        // The follow-up goes through full registration again with its original input, so a mute or
        // a state change since then still rejects it.
        continuation.queued?.let { queued ->
            schedulePlayback(queued.input, queued.claim, queued.announcement)
            return
        }
        // Re-runs the decision chain on the newest snapshot, so anything deferred during this
        // playback gets its turn.
        continuation.snapshot?.let { onSnapshot(it) }
    }

    /**
     * Handles failures thrown by the audio path. Once speech has started the claim is discarded;
     * otherwise one retry is reserved per key. A terminal error is recorded in every case.
     */
    private suspend fun completeFailedTransaction(playback: ActivePlayback) {
        val baseOutcome = if (playback.speechStarted.get()) {
            AnnouncementOutcome.DISCARDED
        } else if (reserveRetry(playback)) {
            AnnouncementOutcome.RETRYABLE_FAILURE
        } else {
            AnnouncementOutcome.DISCARDED
        }
        complete(playback.claim, baseOutcome)
        if (baseOutcome != AnnouncementOutcome.RETRYABLE_FAILURE) {
            clearRetry(playback)
        }
        terminalStore.record(DomainError.Unexpected("audio_announcement_transaction"))
    }

    /**
     * Results that did not complete go through an ordered check: speech already started,
     * invalidated, no longer valid on revalidation, then the retry budget. Example: a still-valid
     * claim that fails before speech gets RETRYABLE_FAILURE the first time and DISCARDED the next
     * time with the same key.
     */
    private suspend fun resolveOutcome(
        playback: ActivePlayback,
        result: AudioAnnouncementResult
    ): AnnouncementOutcome {
        return when (result) {
            AudioAnnouncementResult.Completed -> AnnouncementOutcome.COMPLETED
            else -> {
                if (result.speechStarted || playback.speechStarted.get()) {
                    AnnouncementOutcome.DISCARDED
                } else if (result == AudioAnnouncementResult.Invalidated) {
                    AnnouncementOutcome.DISCARDED
                } else if (!revalidate(playback)) {
                    AnnouncementOutcome.DISCARDED
                } else if (reserveRetry(playback)) {
                    AnnouncementOutcome.RETRYABLE_FAILURE
                } else {
                    AnnouncementOutcome.DISCARDED
                }
            }
        }
    }

    /** Records one more failure for the playback's key; returns false once the retry budget is used up. */
    private suspend fun reserveRetry(playback: ActivePlayback): Boolean {
        return stateMutex.withLock {
            val key = retryKey(playback)
            val attempts = retryableFailures[key] ?: 0
            if (attempts >= MAX_RETRYABLE_FAILURES) {
                false
            } else {
                retryableFailures[key] = attempts + 1
                true
            }
        }
    }

    private suspend fun clearRetry(playback: ActivePlayback) {
        stateMutex.withLock {
            retryableFailures.remove(retryKey(playback))
        }
    }

    /**
     * Claims that map to the same key share a retry budget. Current-limit and overspeed claims are
     * keyed by target limit, so two announcements for the same limit count against one budget. The
     * current-limit key falls back to the announcement id when there is no target. Speed-limit
     * changes use the bare stable id, while the other kinds get a prefix.
     */
    private fun retryKey(playback: ActivePlayback): String {
        return when (val claim = playback.claim) {
            is PlaybackClaim.SpeedLimitChange ->
                claim.identity.stableId
            is PlaybackClaim.Release ->
                "release:${claim.identity.stableId}"
            is PlaybackClaim.CurrentSpeedLimit ->
                "current:${playback.announcement.targetSpeedLimit?.kilometersPerHour ?: playback.announcement.id}"
            is PlaybackClaim.Overspeed ->
                "overspeed:${playback.announcement.targetSpeedLimit?.kilometersPerHour}"
            is PlaybackClaim.SafetyZone ->
                "safety-zone:${claim.zoneId}"
            is PlaybackClaim.Promotional ->
                "promotion:${claim.variantId}"
        }
    }

    // Checks under the state lock whether a playing announcement still applies to the current state.
    private suspend fun revalidate(playback: ActivePlayback): Boolean {
        // Reads all state in one locked step; the engine checks below run after the lock is
        // released.
        val input = stateMutex.withLock {
            val currentMotion = latestMotion
            val currentSnapshot = latestSnapshot
            val now = clock.now()
            val audioBlocked = mutedUntil?.isAfter(now) == true
            // A missing snapshot, an active mute, voice turned off or an engine that is not READY
            // makes the playback stale, whatever its kind.
            val stale =
                !active ||
                    generation != playback.generation ||
                    currentSnapshot == null ||
                    audioBlocked ||
                    !preferences.voiceAnnouncementsEnabled ||
                    speechEngine.state.value != SpeechEngineState.READY
            if (stale) return@withLock null
            RevalidationInput(
                motion = currentMotion,
                snapshot = currentSnapshot,
                preferences = preferences,
                now = now,
            )
        } ?: return false
        // Every kind except the current limit also needs a motion reading; the engines then
        // confirm that the claim itself still holds.
        return when (val claim = playback.claim) {
            is PlaybackClaim.SpeedLimitChange ->
                input.motion?.let {
                    announcementEngine.revalidateClaim(
                        identity = claim.identity,
                        motion = it,
                        snapshot = input.snapshot,
                        preferences = input.preferences.toAnnouncementPreferences(),
                        now = input.now,
                    )
                } ?: false
            is PlaybackClaim.Release ->
                input.motion != null &&
                    releaseAnnouncementEngine.revalidate(
                        claim = claim.identity,
                        snapshot = input.snapshot,
                    )
            is PlaybackClaim.CurrentSpeedLimit ->
                currentSpeedLimitAnnouncementEngine.revalidate(
                    claimId = claim.claimId,
                    snapshot = input.snapshot,
                    preferences = input.preferences.toAnnouncementPreferences(),
                )
            is PlaybackClaim.Overspeed ->
                input.motion != null &&
                    overspeedAnnouncementEngine.revalidate(
                        claimId = claim.claimId,
                        snapshot = input.snapshot,
                        preferences = input.preferences.toAnnouncementPreferences(),
                    )
            is PlaybackClaim.SafetyZone ->
                input.motion != null &&
                    safetyZoneAnnouncementEngine.revalidate(
                        zoneId = claim.zoneId,
                        snapshot = input.snapshot,
                        preferences = input.preferences.toAnnouncementPreferences(),
                    )
            is PlaybackClaim.Promotional ->
                input.motion != null &&
                    revalidatePromotion(claim.variantId, input, input.motion)
        }
    }

    /**
     * Confirms a promotion by evaluating the policy again against the current state. It stays
     * valid only if the policy still announces the same variant.
     */
    private suspend fun revalidatePromotion(
        variantId: String,
        input: RevalidationInput,
        motion: VehicleMotion,
    ): Boolean {
        // The generation in this input is not read by promotionInput.
        val decisionInput =
            DecisionInput(
                generation = generation,
                motion = motion,
                preferences = input.preferences,
                now = input.now,
            )
        val promotionInput =
            promotionInput(
                input = decisionInput,
                motion = motion,
                snapshot = input.snapshot,
            )
        val decision = promotionalAnnouncementPolicy.evaluate(promotionInput)
        return decision is PromotionalDecision.Announce && decision.variantId == variantId
    }

    /**
     * Assembles the policy input from the promotion state read under the lock, speech readiness,
     * driving stability and the time to the next driving event.
     */
    private suspend fun promotionInput(
        input: DecisionInput,
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
    ): PromotionalAnnouncementInput {
        return PromotionalAnnouncementInput(
            true,
            stateMutex.withLock { promotionState },
            input.now,
            input.preferences.developerMessagesEnabled,
            speechEngine.state.value == SpeechEngineState.READY,
            false,
            stableDriving(motion, snapshot, input.now),
            snapshot.secondsToNextDrivingEvent(motion),
        )
    }

    /**
     * Driving counts as stable only when every condition holds: usable fix quality, a READY
     * provider, known confidence of at least 0.70, a non-blank road segment id, and both the
     * snapshot and the motion fresh. A snapshot with confidence 0.65 fails whatever the rest.
     */
    private fun stableDriving(
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot,
        now: Instant,
    ): Boolean = motion.locationQuality in USABLE_LOCATION_QUALITIES &&
        snapshot.providerHealth == ProviderHealth.READY &&
        snapshot.confidence.isKnown &&
        snapshot.confidence.value >= 0.70 &&
        !snapshot.roadPosition?.segmentId.isNullOrBlank() &&
        snapshot.observedAt.isFreshAt(now) &&
        motion.observedAt.isFreshAt(now)


    /**
     * Gives the seconds until the nearest upcoming event, or null when none can be timed. Example
     * at 15 m/s: a limit change 300 m ahead without an estimate gives 20, a safety zone 450 m
     * ahead gives 30, and release advice of 12 seconds gives 12, so the result is 12.
     */
    private fun SpeedLimitSnapshot.secondsToNextDrivingEvent(
        motion: VehicleMotion
    ): Long? = buildList {
        nextChange?.let { nextChange ->
            add(nextChange.estimatedSeconds ?: secondsForDistance(nextChange.distanceMeters, motion))
        }
        // Only the nearest safety zone counts.
        upcomingSafetyZones.minByOrNull { it.distanceMeters }?.let { zone ->
            add(secondsForDistance(zone.distanceMeters, motion))
        }
        when (val advice = decelerationAdvice) {
            is DecelerationAdvice.ReleaseIn -> add(
                advice.seconds ?: secondsForDistance(advice.distanceMeters, motion)
            )

            // Advice to release now, or that there is not enough distance, counts as an event
            // happening right away.
            DecelerationAdvice.ReleaseNow,
            DecelerationAdvice.InsufficientDistance -> add(0L)

            DecelerationAdvice.NotNeeded,
            DecelerationAdvice.Unknown -> Unit
        }
    }.filterNotNull().minOrNull()

    /**
     * Rounds up, so 100 m at 30 m/s gives 4 seconds rather than 3.33.
     */
    private fun secondsForDistance(distanceMeters: Double, motion: VehicleMotion): Long? {
        val speedMetersPerSecond = motion.speedMetersPerSecond
        // Below walking pace (or unknown) no meaningful time estimate is possible.
        return if (speedMetersPerSecond >= MINIMUM_EVENT_SPEED_METERS_PER_SECOND) ceil(distanceMeters / speedMetersPerSecond).toLong() else null
    }

    /**
     * Sets eligibleSince once, when the trip has lasted at least the minimum duration and covered
     * the distance checkpoint. Trips without a start time are never marked.
     */
    private suspend fun markPromotionEligibleIfNeeded(input: PromotionalAnnouncementInput) {
        val startedAt = input.tripState.tripStartedAt ?: return
        val eligible = Duration.between(startedAt, input.now) >= PromotionalAnnouncementDefaults.MINIMUM_TRIP_DURATION &&
                input.tripState.distanceMeters >= PROMOTION_DISTANCE_CHECKPOINT_METERS
        if (!eligible || input.tripState.eligibleSince != null) return
        // The input may be out of date, so the transform checks eligibleSince again against the
        // current state.
        updatePromotionState { state ->
            if (state.eligibleSince == null) state.copy(eligibleSince = input.now) else state
        }
    }

    /**
     * Idempotent: a second completion leaves both the state and the store untouched.
     */
    private suspend fun markPromotionPlayed() {
        updatePromotionState { state ->
            if (!state.played) state.copy(played = true) else state
        }
    }

    /**
     * Applies the transform to the current state under the lock and writes to the store only when
     * the result differs. A failed write keeps the in-memory change.
     */
    private suspend fun updatePromotionState(
        transform: (TripPromotionState) -> TripPromotionState
    ) {
        val changed = stateMutex.withLock {
            val next = transform(promotionState)
            if (next == promotionState) {
                null
            } else {
                promotionState = next
                next
            }
        } ?: return
        persistPromotionState(changed)
    }

    /**
     * Readies stored promotion state for a new session. It clears skipped, picks a variant from
     * the rotation index when none was stored, and keeps an existing trip start, so a resumed trip
     * continues its timing.
     */
    private suspend fun preparePromotionState(
        preferences: UserPreferences,
        storedState: TripPromotionState,
        now: Instant
    ): TripPromotionState {
        val needsVariant = storedState.selectedVariantId == null
        val rotatedVariant = PromotionalVariant.fromRotationIndex(preferences.developerMessageVariantIndex)
        val selectedVariantId = storedState.selectedVariantId ?: rotatedVariant.id
        val prepared = storedState.copy(
            skipped = false,
            selectedVariantId = selectedVariantId,
            tripStartedAt = storedState.tripStartedAt ?: now
        )
        // Unchanged state is not rewritten, and then the rotation index is not touched either.
        if (prepared == storedState) return prepared
        val persisted = persistPromotionState(prepared)
        // The rotation only advances once a newly chosen variant has been stored.
        if (needsVariant && persisted) {
            updatePromotionRotationIndex()
        }
        return prepared
    }

    /**
     * Advances the stored rotation index by one step. The listed storage failures are swallowed,
     * so session start is not blocked, while cancellation propagates.
     */
    private suspend fun updatePromotionRotationIndex() {
        try {
            userPreferencesRepository.update { preferences ->
                preferences.copy(
                    developerMessageVariantIndex = PromotionalVariant.nextRotationIndex(
                        preferences.developerMessageVariantIndex
                    )
                )
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: IOException) {
            // The rotation index stays unchanged.
        } catch (error: IllegalArgumentException) {
            // The rotation index stays unchanged.
        } catch (error: IllegalStateException) {
            // The rotation index stays unchanged.
        } catch (error: SecurityException) {
            // The rotation index stays unchanged.
        }
    }

    /**
     * Reports whether the write succeeded; callers use false to skip follow-up work. Exception
     * types outside this list propagate.
     */
    private suspend fun persistPromotionState(state: TripPromotionState): Boolean = try {
        runtimeStore.setPromotionState(state)
        true
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: IOException) {
        false
    } catch (throwable: IllegalArgumentException) {
        false
    } catch (throwable: IllegalStateException) {
        false
    } catch (throwable: SecurityException) {
        false
    }

    /**
     * Must run with stateMutex held. Integrates distance by averaging the speeds of consecutive
     * fixes, and returns the new state only when it should be persisted. Example: 20 m/s then 24
     * m/s, 1500 ms apart, adds 1500 × 22 / 1000 = 33 m.
     */
    private fun updateTripDistanceLocked(motion: VehicleMotion): TripPromotionState? {
        val previousSample = lastTripMotionSample
        // The new fix becomes the baseline even when it adds no distance, so integration restarts
        // from here after a skipped gap.
        lastTripMotionSample = TripMotionSample(
            speedMetersPerSecond = motion.speedMetersPerSecond,
            observedAt = motion.observedAt,
        )
        // The first fix of a session only sets the baseline, and nothing accumulates once the
        // promotion has played.
        if (previousSample == null || promotionState.played) return null
        val elapsedMillis = Duration.between(previousSample.observedAt, motion.observedAt).toMillis()
        // Gaps longer than 30 s are skipped and the average speed is capped at 70 m/s.
        if (elapsedMillis <= 0L || elapsedMillis > MAXIMUM_MOTION_SAMPLE_GAP_MILLIS) return null
        val speedMetersPerSecond = ((previousSample.speedMetersPerSecond + motion.speedMetersPerSecond) / 2.0)
            .coerceAtMost(MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND)
        val increment = elapsedMillis * speedMetersPerSecond / MILLIS_PER_SECOND
        if (increment <= 0.0) return null
        promotionState = promotionState.copy(distanceMeters = promotionState.distanceMeters + increment)
        val distanceMeters = promotionState.distanceMeters
        // Persists once the total reaches the 1000 m checkpoint, and stops once a persisted mark
        // is at or past it. Example: with a persisted mark of 0 and a total of 1003 m, the state
        // is written; after success the mark becomes 1003, and later fixes no longer write.
        val shouldPersist = lastPersistedPromotionDistanceMeters < PROMOTION_DISTANCE_CHECKPOINT_METERS &&
            (distanceMeters - lastPersistedPromotionDistanceMeters >= PROMOTION_DISTANCE_CHECKPOINT_METERS ||
                distanceMeters >= PROMOTION_DISTANCE_CHECKPOINT_METERS)
        return promotionState.takeIf { shouldPersist }
    }

    private suspend fun detachPlayback(playback: ActivePlayback) {
        stateMutex.withLock {
            if (activePlayback === playback) {
                generation += 1
                activePlayback = null
            }
        }
    }

    private suspend fun isActiveGeneration(expectedGeneration: Long): Boolean = stateMutex.withLock {
        active && generation == expectedGeneration
    }

    /**
     * Completes the claim before cancelling. It then waits up to AUDIO_STOP_TIMEOUT_MILLIS, even
     * if the caller is cancelled, for the coordinator to stop and the task to finish. A timeout or
     * a listed failure is recorded instead of thrown.
     */
    private suspend fun cancelPlayback(playback: ActivePlayback?, outcome: AnnouncementOutcome) {
        playback ?: return
        complete(playback.claim, outcome)
        playback.task.cancel(CancellationException("Driving announcement pipeline stopped"))
        withContext(NonCancellable) {
            try {
                withTimeout(AUDIO_STOP_TIMEOUT_MILLIS) { awaitPlaybackStopped(playback) }
            } catch (throwable: TimeoutCancellationException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop_timeout"))
            } catch (throwable: IllegalArgumentException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: IllegalStateException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: SecurityException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            }
        }
    }

    /**
     * Routes an outcome to the engine that issued the claim; promotions have no engine claim.
     */
    private fun complete(claim: PlaybackClaim, outcome: AnnouncementOutcome) {
        when (claim) {
            is PlaybackClaim.SpeedLimitChange -> announcementEngine.completeAnnouncement(claim.identity, outcome)
            is PlaybackClaim.Release -> releaseAnnouncementEngine.complete(claim.identity, outcome)
            is PlaybackClaim.CurrentSpeedLimit -> currentSpeedLimitAnnouncementEngine.complete(claim.claimId, outcome)
            is PlaybackClaim.Overspeed -> overspeedAnnouncementEngine.complete(claim.claimId, outcome)
            is PlaybackClaim.SafetyZone -> safetyZoneAnnouncementEngine.complete(claim.zoneId, outcome)
            is PlaybackClaim.Promotional -> Unit
        }
    }

    private fun completeIfPresent(claim: PlaybackClaim?, outcome: AnnouncementOutcome) {
        claim?.let { complete(it, outcome) }
    }

    /**
     * Same bounded, non-cancellable wait as in cancelPlayback, used when no playback task exists.
     */
    private suspend fun stopAudioCoordinator() {
        withContext(NonCancellable) {
            try {
                withTimeout(AUDIO_STOP_TIMEOUT_MILLIS) { awaitAudioCoordinatorStopped() }
            } catch (throwable: TimeoutCancellationException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop_timeout"))
            } catch (throwable: IllegalArgumentException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: IllegalStateException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            } catch (throwable: SecurityException) {
                terminalStore.record(DomainError.Unexpected("audio_announcement_stop"))
            }
        }
    }

    private suspend fun awaitPlaybackStopped(playback: ActivePlayback) {
        audioAnnouncementCoordinator.stop()
        playback.task.cancelAndJoin()
    }

    private suspend fun awaitAudioCoordinatorStopped() {
        audioAnnouncementCoordinator.stop()
    }

    /**
     * One registered playback. generation ties it to the state it was decided under; speechStarted
     * is set from the coordinator callback and read by the failure handling.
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

    /**
     * Consistent view taken by captureDecisionInput; its generation decides whether the resulting
     * playback may still register.
     */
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
     * Identifies which engine issued an announcement and the claim within that engine; used to
     * complete it, revalidate it and count its retries.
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

    /**
     * Holds either a follow-up to play or a snapshot to re-evaluate; both are null when the
     * session is inactive.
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

    /**
     * Keeps the original DecisionInput, so the follow-up can be checked against the current
     * generation when it is played.
     */
    private data class QueuedPlayback(
        val input: DecisionInput,
        val claim: PlaybackClaim,
        val announcement: Announcement
    )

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


    private companion object {
        const val AUDIO_STOP_ERROR_CONTEXT = "audio_announcement_stop"
        const val AUDIO_STOP_TIMEOUT_CONTEXT = "audio_announcement_stop_timeout"
        const val AUDIO_STOP_TIMEOUT_MILLIS = 3000L
        const val AUDIO_TRANSACTION_ERROR_CONTEXT = "audio_announcement_transaction"
        const val MAXIMUM_MOTION_SAMPLE_GAP_MILLIS = 30000L
        const val MAXIMUM_PLAUSIBLE_SPEED_METERS_PER_SECOND = 70.0
        /**
         * Each retry key gets this many retryable outcomes before further failures are discarded.
         */
        const val MAX_RETRYABLE_FAILURES = 1
        const val MILLIS_PER_SECOND = 1000.0
        const val MINIMUM_EVENT_SPEED_METERS_PER_SECOND = 1.0
        const val PIPELINE_JOB_STOP_TIMEOUT_CONTEXT = "announcement_pipeline_job_stop_timeout"
        const val PIPELINE_JOB_STOP_TIMEOUT_MILLIS = 3000L
        const val PIPELINE_STOP_REASON = "Driving announcement pipeline stopped"
        /**
         * Trip distance needed both for promotion eligibility and for the single mid-trip persist
         * of the distance.
         */
        const val PROMOTION_DISTANCE_CHECKPOINT_METERS = 1000.0
        const val SPEECH_RETRY_BACKOFF_MULTIPLIER = 2
        const val SPEECH_RETRY_INITIAL_DELAY_MILLIS = 1000L
        const val SPEECH_RETRY_MAX_ATTEMPTS = 5
        const val SPEECH_RETRY_MAX_DELAY_MILLIS = 16000L

        // Location fixes of these qualities are trusted for announcements.
        val USABLE_LOCATION_QUALITIES: Set<LocationQuality> =
            setOf(LocationQuality.GOOD, LocationQuality.REDUCED)
    }
}
