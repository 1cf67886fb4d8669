package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.util.concurrent.CancellationException
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This file shows one part of the DrivingAnnouncementPipeline class: the code that plays one
// announcement, records its outcome, and then updates the shared playback state under a lock.
// Members declared in other parts that this code uses:
//   suspend fun onSnapshot(snapshot: SpeedLimitSnapshot)
//   private suspend fun completeFailedTransaction(playback: ActivePlayback)
//   private suspend fun clearRetry(playback: ActivePlayback)
//   private suspend fun markPromotionPlayed()
//   private suspend fun isActiveGeneration(expectedGeneration: Long): Boolean
//   private fun complete(claim: PlaybackClaim, outcome: AnnouncementOutcome)
//   private suspend fun revalidate(playback: ActivePlayback): Boolean
//   private suspend fun resolveOutcome(playback: ActivePlayback, result: AudioAnnouncementResult): AnnouncementOutcome
//   private suspend fun schedulePlayback(input: DecisionInput?, claim: PlaybackClaim, announcement: Announcement, ...)
//   nested types ActivePlayback, QueuedPlayback, DecisionInput, PlaybackClaim, PlaybackContinuation
@Singleton
class DrivingAnnouncementPipeline(
    private val audioAnnouncementCoordinator: AudioAnnouncementCoordinator,
    private val repository: DriveSessionRepository,
    private val stateMutex: Mutex = Mutex(),
) {
    private var active = false
    private var generation = 0L
    private var latestSnapshot: SpeedLimitSnapshot? = null
    private var activePlayback: ActivePlayback? = null
    private var queuedPlayback: QueuedPlayback? = null
    private var decisionPendingAfterPlayback = false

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
                        afterSpeech = {
                            playback.gateMutex.withLock {
                                playback.speechStarted.set(false)
                            }
                        },
                    )
                if (playback.claim is PlaybackClaim.Promotional && result == AudioAnnouncementResult.Completed) {
                    markPromotionPlayed()
                }
                val outcome = resolveOutcome(playback, result)
                complete(playback.claim, outcome)
                // Retry state is kept only for retryable failures.
                if (outcome != AnnouncementOutcome.RETRYABLE_FAILURE) clearRetry(playback)
                // Announcements are recorded only when fully completed and still in the active
                // generation.
                if (result == AudioAnnouncementResult.Completed && isActiveGeneration(playback.generation)) {
                    repository.recordAnnouncement(playback.announcement)
                }
            } catch (cancellation: CancellationException) {
                try {
                    // The claim is completed as DISCARDED here only once speech has started.
                    if (playback.speechStarted.get()) complete(playback.claim, AnnouncementOutcome.DISCARDED)
                    // Rethrowing into the inner catch stores the cancellation in failure, so the
                    // shared-state reset below still runs before it propagates.
                    throw cancellation
                } catch (cleanupFailure: CancellationException) {
                    failure = cleanupFailure
                }
            } catch (failedState: IllegalArgumentException) {
                // These exceptions are absorbed. The transaction completes as failed and the
                // queued continuation still runs.
                completeFailedTransaction(playback)
            } catch (failedState: IllegalStateException) {
                completeFailedTransaction(playback)
            } catch (securityFailure: SecurityException) {
                completeFailedTransaction(playback)
            }
        } catch (cleanupFailure: Throwable) {
            failure = cleanupFailure
        }
        // The shared state is reset even after a failure; the failure is rethrown afterwards.
        val continuation = stateMutex.withLock {
            // Identity check: the slot is cleared only if this playback still owns it.
            if (activePlayback === playback) activePlayback = null
            decisionPendingAfterPlayback = false
            val queued = queuedPlayback.also { queuedPlayback = null }
            // A queued playback runs only if the pipeline is active and its input belongs to the
            // current generation. Otherwise it is discarded and the latest snapshot is
            // re-evaluated, but only while active.
            if (!active || queued == null || queued.input?.generation != generation) {
                if (queued != null) complete(queued.claim, AnnouncementOutcome.DISCARDED)
                PlaybackContinuation(snapshot = if (active) latestSnapshot else null)
            } else {
                PlaybackContinuation(queued)
            }
        }
        // Any stored failure is rethrown after the lock is released, so neither a queued playback
        // nor a snapshot runs after a failure or a cancellation.
        failure?.let { throw it }
        continuation.queued?.let { queued ->
            schedulePlayback(queued.input, queued.claim, queued.announcement)
            // Return so the snapshot path is not also taken.
            return
        }
        continuation.snapshot?.let { onSnapshot(it) }
    }

}
