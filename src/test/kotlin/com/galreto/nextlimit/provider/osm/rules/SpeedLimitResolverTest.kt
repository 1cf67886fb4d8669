/*
 * Checks which limit and which source SpeedLimitResolver reports for a segment. The cases cover a
 * temporary restriction that is active now, directional, explicit and zone or type tags, the
 * country default for the road class, and an unknown result. Each case builds a one-segment road
 * and reads back the limit paired with the source the resolver credits.
 */
package com.galreto.nextlimit.provider.osm.rules

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.SpeedLimitSource
import com.galreto.nextlimit.core.model.SpeedUnit
import com.galreto.nextlimit.core.model.TemporarySpeedRestriction
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant
import com.galreto.nextlimit.core.model.DynamicRoadDataSource as DataOrigin

class SpeedLimitResolverTest {
    /**
     * The clock returns this fixed instant, and restriction validity is judged against it.
     */
    private val now = Instant.parse("2026-06-01T10:00:00Z")
    /**
     * Mutable, so a test can swap the dynamic bundle between calls. The resolver reads this flow
     * through the source below.
     */
    private val dynamicData = MutableStateFlow(DynamicRoadDataBundle.EMPTY)
    private val resolver = SpeedLimitResolver(
        CountrySpeedRulesRegistry(),
        object : DynamicRoadDataSource { override val current = dynamicData },
        Clock { now },
    )

    /**
     * The segment id is built from the highway, country and tags, so different inputs give
     * different ids. A restriction keyed on one id then applies only to that road.
     */
    private fun road(highway: String, country: String?, tags: Map<String, String>) = RoadSegment(
        segmentId = "$highway/$country/$tags", wayId = 1, fromNodeId = 1, toNodeId = 2,
        direction = OsmWayDirection.FORWARD, lengthMeters = 100.0, name = null, reference = null,
        geometry = listOf(GeoPoint(48.0, 2.0), GeoPoint(48.001, 2.0)), highway = highway,
        countryCode = country, tags = tags,
    )

    /**
     * Returns the resolved limit paired with its source, so one assertEquals covers both.
     */
    private fun limit(highway: String, country: String? = "FR", vararg tags: Pair<String, String>) =
        resolver.resolve(road(highway, country, tags.toMap())).let { it.value to it.source }

    @Test
    fun explicitAndZoneTags() {
        assertEquals(SpeedLimit(70) to SpeedLimitSource.OSM_EXPLICIT, limit("primary", "FR", "maxspeed" to "70"))
        assertEquals(SpeedLimit(30, SpeedUnit.MILES_PER_HOUR) to SpeedLimitSource.OSM_EXPLICIT, limit("primary", "GB", "maxspeed" to "30 mph"))
        // FR:urban maps to 50 but still counts as explicit, because it is the maxspeed tag itself.
        assertEquals(SpeedLimit(50) to SpeedLimitSource.OSM_EXPLICIT, limit("primary", "FR", "maxspeed" to "FR:urban"))
        // On a FORWARD segment, maxspeed:forward (90) wins over maxspeed (70) and is reported as
        // directional.
        assertEquals(
            SpeedLimit(90) to SpeedLimitSource.OSM_DIRECTIONAL,
            limit("primary", "FR", "maxspeed" to "70", "maxspeed:forward" to "90"),
        )
        // Zone and type tags without a maxspeed give implicit limits.
        assertEquals(SpeedLimit(30) to SpeedLimitSource.OSM_IMPLICIT, limit("primary", "FR", "zone:maxspeed" to "FR:zone30"))
        assertEquals(SpeedLimit(80) to SpeedLimitSource.OSM_IMPLICIT, limit("primary", "FR", "maxspeed:type" to "FR:rural"))
    }

    @Test
    fun countryDefaultsByRoadClass() {
        assertEquals(SpeedLimit(130) to SpeedLimitSource.COUNTRY_DEFAULT, limit("motorway"))
        // signals is not a number, so the secondary road falls back to the French default of 80.
        assertEquals(SpeedLimit(80) to SpeedLimitSource.COUNTRY_DEFAULT, limit("secondary", "FR", "maxspeed" to "signals"))
        // With no country code, a residential road still gets 50 as its default.
        assertEquals(SpeedLimit(50) to SpeedLimitSource.COUNTRY_DEFAULT, limit("residential", null))
        // A DE motorway gets no limit, so the limit is null and the source is UNKNOWN.
        assertEquals(null to SpeedLimitSource.UNKNOWN, limit("motorway", "DE"))
    }

    @Test
    fun activeTemporaryRestrictionOverridesTags() {
        // The id doubles as the limit, so restriction "30" limits to 30. Both restrictions target
        // the primary FR maxspeed=90 road by its segment id.
        fun restriction(id: String, from: Instant, until: Instant) = TemporarySpeedRestriction(
            id = id, segmentIds = setOf(road("primary", "FR", mapOf("maxspeed" to "90")).segmentId), speedLimit = SpeedLimit(id.toInt()),
            validFrom = from, validUntil = until, source = DataOrigin.OFFICIAL,
            confidence = ProviderConfidence(0.9), updatedAt = from,
        )
        // The 30 restriction ended an hour before now. The 50 restriction began 60 s before now
        // and runs for another hour, so only 50 is active.
        dynamicData.value = DynamicRoadDataBundle.EMPTY.copy(
            restrictions = listOf(
                restriction("30", now.minusSeconds(7_200), now.minusSeconds(3_600)),
                restriction("50", now.minusSeconds(60), now.plusSeconds(3_600)),
            ),
        )

        assertEquals(SpeedLimit(50) to SpeedLimitSource.TEMPORARY_RESTRICTION, limit("primary", "FR", "maxspeed" to "90"))

        // Once the bundle is emptied, the same road resolves to its tag again, so the resolver
        // reads the current data on every call.
        dynamicData.value = DynamicRoadDataBundle.EMPTY
        assertEquals(SpeedLimit(90) to SpeedLimitSource.OSM_EXPLICIT, limit("primary", "FR", "maxspeed" to "90"))
    }
}
