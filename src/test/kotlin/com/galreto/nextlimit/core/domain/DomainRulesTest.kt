/*
 * Tests two domain rules. DriveSessionStateMachine answers a transition that skips a step by
 * keeping the current state. PromotionalAnnouncementPolicy announces only when the trip is long
 * and far enough, not already played, and not close to a driving event. After a defer window, an
 * unstable drive no longer delays it.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.DriveSessionState
import com.galreto.nextlimit.core.model.TripPromotionState
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Duration
import java.time.Instant

class DomainRulesTest {
    @Test
    fun driveSessionRefusesSkippingTheStartAndStopSteps() {
        val machine = DriveSessionStateMachine()
        // The skipped transitions return the from-state unchanged instead of throwing.
        assertEquals(DriveSessionState.IDLE, machine.transition(DriveSessionState.IDLE, DriveSessionState.ACTIVE))
        assertEquals(DriveSessionState.ACTIVE, machine.transition(DriveSessionState.ACTIVE, DriveSessionState.IDLE))
        assertEquals(DriveSessionState.STARTING, machine.transition(DriveSessionState.IDLE, DriveSessionState.STARTING))
    }

    @Test
    fun promotionWaitsForTripLengthDistanceAndAStableMoment() {
        val policy = PromotionalAnnouncementPolicy()
        val start = Instant.parse("2026-01-01T10:00:00Z")
        // Baseline that qualifies: 11 minutes and 5 000 m into an active trip, with stable
        // driving, nothing pending and TTS available.
        val input = PromotionalAnnouncementInput(
            tripActive = true,
            tripState = TripPromotionState(selectedVariantId = "partitech-2", tripStartedAt = start, distanceMeters = 5_000.0),
            now = start.plus(Duration.ofMinutes(11)),
            developerMessagesEnabled = true,
            ttsAvailable = true,
            higherPriorityAnnouncementPending = false,
            stableDriving = true,
            secondsToNextDrivingEvent = null,
        )
        assertEquals(PromotionalDecision.Announce("partitech-2"), policy.evaluate(input))
        // At 9 minutes the trip is too short, so the policy answers NotEligible, not Wait.
        assertEquals(PromotionalDecision.NotEligible, policy.evaluate(input.copy(now = start.plus(Duration.ofMinutes(9)))))
        // A variant already played is never offered again in that trip.
        assertEquals(PromotionalDecision.NotEligible, policy.evaluate(input.copy(tripState = input.tripState.copy(played = true))))
        // A driving event 20 s ahead defers the message with Wait instead of refusing it.
        assertEquals(PromotionalDecision.Wait, policy.evaluate(input.copy(secondsToNextDrivingEvent = 20L)))
        // Past the defer window an unstable drive no longer holds it back.
        assertEquals(
            PromotionalDecision.Announce("partitech-2"),
            policy.evaluate(input.copy(stableDriving = false, now = start.plus(Duration.ofMinutes(16)))),
        )
    }
}
