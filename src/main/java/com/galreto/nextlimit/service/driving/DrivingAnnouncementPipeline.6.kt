package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.AnnouncementDecision
import com.galreto.nextlimit.core.domain.AnnouncementOutcome
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementFormatter
import com.galreto.nextlimit.core.domain.PromotionalAnnouncementPolicy
import com.galreto.nextlimit.core.domain.PromotionalDecision
import com.galreto.nextlimit.core.domain.VehicleMotion
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
internal class DrivingAnnouncementPipeline @Inject constructor(
    private val runtimeStore: DrivingSessionRuntimeStore,
    private val clock: Clock,
    private val promotionalAnnouncementPolicy: PromotionalAnnouncementPolicy,
    private val promotionalAnnouncementFormatter: PromotionalAnnouncementFormatter,
) {
    /**
     * Guards the mutable playback and mute state below.
     */
    private val stateMutex = Mutex()
    private var queuedPlayback: QueuedPlayback? = null
    private var activePlayback: ActivePlayback? = null
    private var generation = 0L
    private var mutedUntil: Instant? = null
    private var decisionPendingAfterPlayback = false

    private suspend fun schedulePromotion(
        input: DecisionInput,
        motion: VehicleMotion,
        snapshot: SpeedLimitSnapshot?,
    ) {
        val promotionInput = promotionInput(input, motion, snapshot)
        val decision = promotionalAnnouncementPolicy.evaluate(promotionInput)
        // Both non-announcing outcomes still record eligibility before returning.
        if (decision == PromotionalDecision.NotEligible || decision == PromotionalDecision.Wait) {
            markPromotionEligibleIfNeeded(promotionInput)
            return
        }
        // Announce is the only variant left after the check above; any other decision throws here.
        val announce = decision as? PromotionalDecision.Announce ?: throw NoWhenBranchMatchedException()
        markPromotionEligibleIfNeeded(promotionInput)
        // Eligibility is already marked, so a null format skips playback without undoing that.
        val announcement = promotionalAnnouncementFormatter.format(
            id = announce.variantId,
            language = input.preferences.speechLanguage,
            createdAt = input.now,
        ) ?: return
        schedulePlayback(input, PlaybackClaim.Promotional(announce.variantId), announcement)
    }

    /**
     * Yields null for any decision other than Announce.
     */
    private fun AnnouncementDecision.toQueuedPlayback(input: DecisionInput): QueuedPlayback? =
        (this as? AnnouncementDecision.Announce)?.let { decision ->
            QueuedPlayback(
                input = input,
                claim = PlaybackClaim.SpeedLimitChange(decision.identity),
                announcement = decision.announcement,
            )
        }

    suspend fun muteNow(duration: Duration): Instant {
        // Zero or negative durations throw IllegalArgumentException before any state changes.
        require(!duration.isNegative && !duration.isZero) { "Mute duration must be positive" }
        val muteUntil = clock.now().plus(duration)
        // State is swapped out under the lock, while persisting and cancelling run after it is
        // released.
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
            runtimeStore.setMutedUntil(muteUntil)
        } catch (cause: Throwable) {
            // Cancellation still runs when persisting fails, then the original error is rethrown
            // to the caller.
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

    /**
     * Only clears the pending flag; queued and active playback, the mute deadline and the
     * generation stay as they are.
     */
    suspend fun invalidate() = stateMutex.withLock { decisionPendingAfterPlayback = false }
}
