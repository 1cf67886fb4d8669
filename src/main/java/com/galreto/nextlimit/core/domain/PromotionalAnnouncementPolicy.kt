/*
 * Decides, from one snapshot of trip conditions, whether a promotional announcement should play,
 * wait, or is ruled out. evaluate checks in a fixed order (eligibility, then readiness, then
 * timing), so a missing variant or a pending higher-priority announcement only defers a trip that
 * already qualifies.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.PromotionalAnnouncementDefaults
import com.galreto.nextlimit.core.model.TripPromotionState
import java.time.Duration

class PromotionalAnnouncementPolicy {
    fun evaluate(input: PromotionalAnnouncementInput): PromotionalDecision {
        val state = input.tripState
        val elapsed = state.tripStartedAt?.let { Duration.between(it, input.now) }
        val variantId = state.selectedVariantId
        if (!input.tripActive || state.played) return PromotionalDecision.NotEligible
        // A missing start time, or a clock reading before the start, gives no usable elapsed time,
        // so the trip is ineligible.
        if (elapsed == null || elapsed.isNegative) return PromotionalDecision.NotEligible
        if (!input.developerMessagesEnabled || !input.ttsAvailable) return PromotionalDecision.NotEligible
        if (!minimumThresholdsReached(elapsed, state)) return PromotionalDecision.NotEligible
        // The trip qualifies but no variant is chosen yet, so defer rather than refuse.
        if (variantId == null) return PromotionalDecision.Wait
        if (input.higherPriorityAnnouncementPending) return PromotionalDecision.Wait
        // Waiting for a stable moment is capped: once elapsed reaches the minimum trip duration
        // plus the maximum defer duration, the announcement plays anyway.
        if (shouldWaitForStableMoment(input) && !maximumDeferReached(elapsed)) return PromotionalDecision.Wait
        return PromotionalDecision.Announce(variantId)
    }

    private fun minimumThresholdsReached(elapsed: Duration, state: TripPromotionState): Boolean {
        return elapsed >= PromotionalAnnouncementDefaults.MINIMUM_TRIP_DURATION &&
            state.distanceMeters >= 1000.0
    }

    // Wait while driving is unstable, or when a driving event is about to happen.
    private fun shouldWaitForStableMoment(input: PromotionalAnnouncementInput): Boolean {
        // A null time to the next event means no event guard applies, so only stability counts.
        return !input.stableDriving ||
            (input.secondsToNextDrivingEvent != null &&
                input.secondsToNextDrivingEvent <= PromotionalAnnouncementDefaults.DRIVING_EVENT_GUARD.seconds)
    }

    private fun maximumDeferReached(elapsed: Duration): Boolean {
        return elapsed >= PromotionalAnnouncementDefaults.MINIMUM_TRIP_DURATION +
            PromotionalAnnouncementDefaults.MAXIMUM_DEFER_DURATION
    }
}
