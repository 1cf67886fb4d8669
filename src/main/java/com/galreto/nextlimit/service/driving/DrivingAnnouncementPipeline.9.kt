package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.SpeechEngine
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.Announcement
import com.galreto.nextlimit.core.model.SpeechEngineState
import com.galreto.nextlimit.core.model.UserPreferences
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class DrivingAnnouncementPipeline @Inject constructor(
    private val speechEngine: SpeechEngine,
    private val clock: Clock,
    private val ownerScope: CoroutineScope,
) {
    private val stateMutex = Mutex()

    private var active: Boolean = false
    private var generation: Long = 0L
    private var sessionJob: Job? = null
    private var latestMotion: VehicleMotion? = null
    private var mutedUntil: Instant? = null
    private var activePlayback: ActivePlayback? = null
    private var queuedPlayback: QueuedPlayback? = null
    private var decisionPendingAfterPlayback: Boolean = false
    private var preferences: UserPreferences = UserPreferences()

    private enum class PlaybackRegistration {
        ACCEPTED,
        MUTED,
        INVALIDATED,
        BUSY,
    }

    // Starts at one second, then doubles up to a 16 second ceiling.
    private fun nextSpeechRetryDelay(attempt: Int, currentDelayMillis: Long): Long =
        when {
            attempt == 0 && currentDelayMillis == 0L -> 1_000L
            else -> (currentDelayMillis * 2L).coerceAtMost(16_000L)
        }

    /**
     * Snapshots the generation so later steps can tell whether the session changed in between.
     * Returns null if inactive, voice is disabled or the engine is not READY.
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
            latestMotion = latestMotion,
            preferences = preferences,
            now = clock.now(),
        )
    }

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
                // Parenting on sessionJob makes ending the session cancel this playback along with
                // it.
                PlaybackSetup(CoroutineScope(ownerScope.coroutineContext + parent))
            }
        }
        // With no live session, both the claim and any queued follow-up fail as retryable, so
        // neither is left unresolved.
        if (setup == null) {
            complete(claim, AnnouncementOutcome.RETRYABLE_FAILURE)
            completeIfPresent(queuedAfter?.claim, AnnouncementOutcome.RETRYABLE_FAILURE)
            return
        }

        val speechStarted = AtomicBoolean(false)
        // Must be assigned before the task body runs, which the lazy start below ensures.
        lateinit var playback: ActivePlayback
        // Started only once the playback has been registered as active.
        val task = setup.scope.async(start = CoroutineStart.LAZY) {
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
        // The lock was released after setup, so active, generation, mute and engine state are all
        // checked again before registering.
        val registration = stateMutex.withLock {
            val now = clock.now()
            when {
                !active || generation != input.generation -> PlaybackRegistration.INVALIDATED
                // Muting gives DISCARDED rather than a retryable failure, so a muted announcement
                // is not tried again.
                mutedUntil?.isAfter(now) == true -> PlaybackRegistration.MUTED
                speechEngine.state.value != SpeechEngineState.READY -> PlaybackRegistration.INVALIDATED
                activePlayback != null || queuedPlayback != null -> {
                    // The playback is not kept; the flag asks for a fresh decision once the
                    // current playback finishes.
                    decisionPendingAfterPlayback = true
                    PlaybackRegistration.BUSY
                }
                else -> {
                    activePlayback = playback
                    // The follow-up is registered under the same lock as the active playback, so
                    // no other caller can slip in between them.
                    queuedPlayback = queuedAfter
                    PlaybackRegistration.ACCEPTED
                }
            }
        }
        handlePlaybackRegistration(registration, task, claim, queuedAfter)
    }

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
                // An unstarted lazy child would stay attached to the session job, so it is
                // cancelled whenever it is not started.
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

}
