/*
 * Drives the four announcement engines through their claim cycle using made-up snapshots and
 * motion samples. Each decide returns a decision that carries a claim, an identity or a zone id.
 * revalidate checks that decision still fits the current snapshot, and complete reports the
 * outcome. The shared rule under test: after RETRYABLE_FAILURE the same announcement can be made
 * again, while COMPLETED or DISCARDED suppress it. Time is simulated by passing t0 plus a number
 * of seconds to every call.
 */
package com.galreto.nextlimit.core.domain

import com.galreto.nextlimit.core.model.AnnouncementPolicy
import com.galreto.nextlimit.core.model.DecelerationAdvice
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.ProviderHealth
import com.galreto.nextlimit.core.model.RoadPosition
import com.galreto.nextlimit.core.model.SpeechLanguage
import com.galreto.nextlimit.core.model.SpeechStyle
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitChange
import com.galreto.nextlimit.core.model.SpeedLimitSnapshot
import com.galreto.nextlimit.core.model.UpcomingSafetyZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class AnnouncementEnginesTest {
    private val t0 = Instant.parse("2026-01-01T10:00:00Z")
    /**
     * Confidence 0.9 passes the announce threshold; ModelRulesTest shows that 0.5 does not.
     */
    private val confident = ProviderConfidence(0.9)
    private val preferences = AnnouncementPreferences(AnnouncementPolicy(), SpeechStyle.NORMAL, SpeechLanguage.ENGLISH)

    /**
     * Offsets are whole seconds, so cooldowns and reminder intervals can be read straight from the
     * assertions.
     */
    private fun at(seconds: Long) = t0.plusSeconds(seconds)

    /**
     * Divides by 3.6 to turn km/h into m/s; for example, 90 km/h becomes 25 m/s.
     */
    private fun motion(kph: Double, seconds: Long) =
        VehicleMotion(kph / 3.6, at(seconds), LocationQuality.GOOD)

    /**
     * Defaults describe a current limit of 90 with a change to 50 at 150 m; next = null removes
     * the change.
     */
    private fun snapshot(
        current: Int = 90,
        next: Int? = 50,
        distance: Double = 150.0,
        zones: List<UpcomingSafetyZone> = emptyList(),
        advice: DecelerationAdvice = DecelerationAdvice.Unknown,
    ) = SpeedLimitSnapshot(
        currentSpeedLimit = SpeedLimit(current),
        currentSpeedLimitConfidence = confident,
        nextChange = next?.let { SpeedLimitChange(SpeedLimit(it), distance, confident, RoadPosition("s1")) },
        confidence = confident,
        providerHealth = ProviderHealth.READY,
        observedAt = t0,
        upcomingSafetyZones = zones,
        decelerationAdvice = advice,
    )

    @Test
    fun overspeedIsAnnouncedOncePerEpisodeAndRetriedAfterRetryableFailure() {
        val engine = OverspeedAnnouncementEngine()
        val fast = snapshot(current = 50, next = null)
        // The first sample over the limit gives None and the one a second later announces, so one
        // fast sample is not enough.
        assertEquals(OverspeedAnnouncementDecision.None, engine.decide(motion(60.0, 0), fast, preferences, at(0)))
        val first = engine.decide(motion(60.0, 1), fast, preferences, at(1)) as OverspeedAnnouncementDecision.Announce
        assertEquals(SpeedLimit(50), first.announcement.targetSpeedLimit)
        // revalidate stays true while the snapshot is unchanged.
        assertTrue(engine.revalidate(first.claimId, fast, preferences))
        engine.complete(first.claimId, AnnouncementOutcome.RETRYABLE_FAILURE)
        val retry = engine.decide(motion(60.0, 2), fast, preferences, at(2)) as OverspeedAnnouncementDecision.Announce
        engine.complete(retry.claimId, AnnouncementOutcome.COMPLETED)
        // Still speeding in the same episode: no repeat until the median speed drops back near the limit.
        assertEquals(OverspeedAnnouncementDecision.None, engine.decide(motion(60.0, 3), fast, preferences, at(3)))
        (4L..9L).forEach { engine.decide(motion(if (it < 7) 40.0 else 60.0, it), fast, preferences, at(it)) }
        // The samples at 4 to 6 s are at 40 km/h, under the limit of 50, which ends the episode.
        // The return to 60 km/h at 7 to 9 s therefore makes a fresh announcement due at 10 s.
        assertTrue(engine.decide(motion(60.0, 10), fast, preferences, at(10)) is OverspeedAnnouncementDecision.Announce)
    }

    @Test
    fun speedChangeIsConfirmedAnnouncedInsideTheLeadWindowOnceAndRetriedAfterFailure() {
        val engine = SpeedAnnouncementEngine()
        // Same change to 50 at two distances: 900 m lies outside the lead window and 150 m inside
        // it.
        val far = snapshot(distance = 900.0)
        val near = snapshot(distance = 150.0)
        // The first sighting only starts confirming the candidate; by the second, the only reason
        // left to wait is distance.
        assertEquals(AnnouncementDecision.Wait(AnnouncementWaitReason.CONFIRMING_CANDIDATE), engine.decide(motion(90.0, 0), far, preferences, at(0)))
        assertEquals(AnnouncementDecision.Wait(AnnouncementWaitReason.OUTSIDE_LEAD_WINDOW), engine.decide(motion(90.0, 1), far, preferences, at(1)))
        val first = engine.decide(motion(90.0, 2), near, preferences, at(2)) as AnnouncementDecision.Announce
        // The 150 m distance is spoken as it is.
        assertEquals("Speed limit 50 kilometers per hour in 150 meters.", first.announcement.text)
        assertTrue(engine.revalidateClaim(first.identity, motion(90.0, 2), near, preferences, at(2)))
        engine.completeAnnouncement(first.identity, AnnouncementOutcome.RETRYABLE_FAILURE)
        // One second after a retryable failure the engine still waits on cooldown, while at 5 s it
        // announces again, so the cooldown lies between those two points.
        assertEquals(AnnouncementDecision.Wait(AnnouncementWaitReason.COOLDOWN), engine.decide(motion(90.0, 3), near, preferences, at(3)))
        val retry = engine.decide(motion(90.0, 5), near, preferences, at(5)) as AnnouncementDecision.Announce
        engine.completeAnnouncement(retry.identity, AnnouncementOutcome.DISCARDED)
        // DISCARDED closes this change for good, and four seconds later nothing is said.
        assertEquals(AnnouncementDecision.None, engine.decide(motion(90.0, 9), near, preferences, at(9)))
    }

    @Test
    fun currentLimitIsAnnouncedOnChangeAndAgainAtTheReminderInterval() {
        val engine = CurrentSpeedLimitAnnouncementEngine()
        val ninety = snapshot(next = null)
        // observe records the snapshot and decide reads it, so each step calls both in that order.
        engine.observe(ninety, preferences, at(0))
        val first = engine.decide(ninety, preferences, at(0)) as CurrentSpeedLimitAnnouncementDecision.Announce
        assertEquals("90 kilometers per hour zone.", first.announcement.text)
        // A retryable failure allows the same limit to be announced one second later.
        engine.complete(first.claimId, AnnouncementOutcome.RETRYABLE_FAILURE)
        val retry = engine.decide(ninety, preferences, at(1)) as CurrentSpeedLimitAnnouncementDecision.Announce
        engine.complete(retry.claimId, AnnouncementOutcome.COMPLETED)
        engine.observe(ninety, preferences, at(60))
        // 60 s after a completed announcement of the same limit nothing is due, while at 181 s a
        // reminder is due.
        assertEquals(CurrentSpeedLimitAnnouncementDecision.None, engine.decide(ninety, preferences, at(60)))
        engine.observe(ninety, preferences, at(181))
        val reminder = engine.decide(ninety, preferences, at(181)) as CurrentSpeedLimitAnnouncementDecision.Announce
        val seventy = snapshot(current = 70, next = null)
        // The limit changed to 70 before the reminder was spoken, so revalidate fails and the
        // claim is discarded.
        assertFalse(engine.revalidate(reminder.claimId, seventy, preferences))
        engine.complete(reminder.claimId, AnnouncementOutcome.DISCARDED)
        engine.observe(seventy, preferences, at(190))
        // Discarding the reminder does not block the new limit, which is announced as a change.
        assertTrue(engine.decide(seventy, preferences, at(190)) is CurrentSpeedLimitAnnouncementDecision.Announce)
    }

    @Test
    fun safetyZoneAndReleaseAreAnnouncedOnceAndRetriedOnlyAfterRetryableFailure() {
        val zones = SafetyZoneAnnouncementEngine()
        val zoneAhead = snapshot(zones = listOf(UpcomingSafetyZone("z1", 400.0, confident)))
        // A zone 900 m ahead gives None and the same zone at 400 m announces, so distance gates
        // zone warnings.
        assertEquals(SafetyZoneAnnouncementDecision.None, zones.decide(snapshot(zones = listOf(UpcomingSafetyZone("z1", 900.0, confident))), preferences, at(0)))
        val zone = zones.decide(zoneAhead, preferences, at(1)) as SafetyZoneAnnouncementDecision.Announce
        assertEquals("z1", zone.zoneId)
        // Completion is keyed by zone id rather than by a claim.
        zones.complete("z1", AnnouncementOutcome.RETRYABLE_FAILURE)
        assertTrue(zones.decide(zoneAhead, preferences, at(2)) is SafetyZoneAnnouncementDecision.Announce)
        zones.complete("z1", AnnouncementOutcome.COMPLETED)
        assertEquals(SafetyZoneAnnouncementDecision.None, zones.decide(zoneAhead, preferences, at(3)))

        val release = ReleaseAnnouncementEngine()
        val releaseNow = snapshot(distance = 600.0, advice = DecelerationAdvice.ReleaseNow)
        // Without DecelerationAdvice.ReleaseNow nothing is said, even with the change 600 m ahead.
        assertEquals(ReleaseAnnouncementDecision.None, release.decide(snapshot(distance = 600.0), SpeechLanguage.ENGLISH, at(0)))
        val first = release.decide(releaseNow, SpeechLanguage.ENGLISH, at(1)) as ReleaseAnnouncementDecision.Announce
        assertEquals("You can ease off the accelerator for the change to 50 kilometers per hour in 600 meters.", first.announcement.text)
        // revalidate holds while the advice is still ReleaseNow.
        assertTrue(release.revalidate(first.identity, releaseNow))
        release.complete(first.identity, AnnouncementOutcome.RETRYABLE_FAILURE)
        val retry = release.decide(releaseNow, SpeechLanguage.ENGLISH, at(2)) as ReleaseAnnouncementDecision.Announce
        release.complete(retry.identity, AnnouncementOutcome.DISCARDED)
        // After a discarded retry the release advice is not repeated.
        assertEquals(ReleaseAnnouncementDecision.None, release.decide(releaseNow, SpeechLanguage.ENGLISH, at(3)))
    }
}
