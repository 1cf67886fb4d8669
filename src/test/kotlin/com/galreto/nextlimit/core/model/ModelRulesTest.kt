/*
 * Tests the rules held by the model types: lead distance grows with speed and with the size of a
 * drop and is clamped at both ends; a change is announced only when it is real and confidently
 * known; language tags resolve through aliases, regions and scripts; temporary restrictions and
 * road works apply only on their segments, direction and time window.
 */
package com.galreto.nextlimit.core.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class ModelRulesTest {
    private val policy = AnnouncementPolicy()
    private val confident = ProviderConfidence(0.9)

    @Test
    fun leadDistanceFollowsSpeedWithExtraTimeForBigDropsAndClamps() {
        // At 25 m/s, 90 to 70 gives 200 m (8 s) and 100 to 60 gives 250 m (10 s), so a bigger drop
        // adds lead time. 5 m/s still gives 80 m and 80 m/s gives only 500 m, which shows a floor
        // and a ceiling.
        assertEquals(200.0, policy.targetLeadDistanceMeters(25.0, SpeedLimit(90), SpeedLimit(70)), 1e-9)
        assertEquals(250.0, policy.targetLeadDistanceMeters(25.0, SpeedLimit(100), SpeedLimit(60)), 1e-9)
        assertEquals(80.0, policy.targetLeadDistanceMeters(5.0, SpeedLimit(50), SpeedLimit(30)), 1e-9)
        assertEquals(500.0, policy.targetLeadDistanceMeters(80.0, SpeedLimit(130), SpeedLimit(110)), 1e-9)
    }

    @Test
    fun announcesOnlyRealChangesWithEnoughConfidence() {
        assertTrue(policy.shouldAnnounce(SpeedLimit(90), SpeedLimit(70), confident))
        // Equal limits are not a change.
        assertFalse(policy.shouldAnnounce(SpeedLimit(90), SpeedLimit(90), confident))
        assertFalse(policy.shouldAnnounce(SpeedLimit(90), SpeedLimit(70), ProviderConfidence(0.5)))
        // NaN confidence is refused just like low confidence.
        assertFalse(policy.shouldAnnounce(SpeedLimit(90), SpeedLimit(70), ProviderConfidence(Double.NaN)))
        // An unknown current limit never yields an announcement.
        assertFalse(policy.shouldAnnounce(null, SpeedLimit(70), confident))
        // With announceSpeedIncreases off, an increase from 70 to 90 is not announced.
        assertFalse(policy.copy(announceSpeedIncreases = false).shouldAnnounce(SpeedLimit(70), SpeedLimit(90), confident))
    }

    @Test
    fun speechLanguageResolvesTagsAliasesAndRegions() {
        // An underscore separator and a region subtag still resolve to the base language.
        assertEquals(SpeechLanguage.GERMAN, SpeechLanguage.fromLanguageTag("de_AT"))
        assertEquals(SpeechLanguage.NORWEGIAN, SpeechLanguage.fromLanguageTag("no"))
        // The script subtag is ignored when matching.
        assertEquals(SpeechLanguage.SERBIAN, SpeechLanguage.fromLanguageTag("sr-Latn-RS"))
        assertEquals(null, SpeechLanguage.fromLanguageTag("xx-YY"))
    }

    @Test
    fun temporaryRestrictionsAndRoadWorksApplyOnlyOnTheirSegmentDirectionAndWindow() {
        val from = Instant.parse("2026-01-01T00:00:00Z")
        val until = Instant.parse("2026-01-02T00:00:00Z")
        val restriction = TemporarySpeedRestriction(
            id = "r", segmentIds = setOf("s1"), speedLimit = SpeedLimit(30), direction = TravelDirection.FORWARD,
            validFrom = from, validUntil = until, source = DynamicRoadDataSource.OFFICIAL,
            confidence = ProviderConfidence.FULL, updatedAt = from,
        )
        assertTrue(restriction.appliesTo("s1", TravelDirection.FORWARD, from))
        // The window includes validFrom and excludes validUntil.
        assertFalse(restriction.appliesTo("s1", TravelDirection.FORWARD, until))
        assertFalse(restriction.appliesTo("s1", TravelDirection.BACKWARD, from))
        assertFalse(restriction.appliesTo("s2", TravelDirection.FORWARD, from))
        val works = RoadWorkZone(
            id = "w", segmentIds = setOf("s1"), validFrom = from, validUntil = until,
            source = DynamicRoadDataSource.OFFICIAL, confidence = ProviderConfidence.FULL, updatedAt = from,
        )
        // A road work zone built without a direction applies in BACKWARD too.
        assertTrue(works.appliesTo("s1", TravelDirection.BACKWARD, from.plusSeconds(60)))
        // One second before validFrom the zone is inactive.
        assertFalse(works.isActiveAt(from.minusSeconds(1)))
    }
}
