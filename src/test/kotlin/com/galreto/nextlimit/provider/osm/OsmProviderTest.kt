/*
 * Runs the offline OSM provider over a small road graph held in the on-device segment store. The
 * graph has a straight road whose limit drops from 80 to 50, and a separate road that forks. The
 * @Before method rewrites the store. Each test then matches a location with StatefulMapMatcher and
 * hands the match to HorizonAnalyzer, either directly or through OfflineDrivingAssistService. The
 * checks cover the current limit, the distance and time to the next change, a fork that stops the
 * horizon, and a community report placed by its way id alone.
 */
package com.galreto.nextlimit.provider.osm

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DecelerationAdvisor
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.domain.EmptyDynamicRoadDataSource
import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import com.galreto.nextlimit.core.model.GeoCoordinate
import com.galreto.nextlimit.core.model.LocationQuality
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.VehicleLocation
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator
import com.galreto.nextlimit.provider.osm.debug.SpeedLimitDebugLogger
import com.galreto.nextlimit.provider.osm.eta.TravelTimeEstimator
import com.galreto.nextlimit.provider.osm.geometry.haversineMeters
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer
import com.galreto.nextlimit.provider.osm.horizon.HorizonStopReason
import com.galreto.nextlimit.provider.osm.matching.MapMatchResult
import com.galreto.nextlimit.provider.osm.matching.StatefulMapMatcher
import com.galreto.nextlimit.provider.osm.road.GeoPoint
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.road.RoadSegment
import com.galreto.nextlimit.provider.osm.rules.CountrySpeedRulesRegistry
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Instant

@RunWith(AndroidJUnit4::class)
class OsmProviderTest {
    /**
     * Shared by all tests, and graph() replaces its contents before each one.
     */
    private val store = AndroidRoadSegmentStore(ApplicationProvider.getApplicationContext())
    /**
     * The fixed clock gives every location and report the same timestamp.
     */
    private val clock = Clock { Instant.parse("2026-06-01T10:00:00Z") }
    private val analyzer = HorizonAnalyzer(
        store,
        SpeedLimitResolver(CountrySpeedRulesRegistry(), EmptyDynamicRoadDataSource, clock),
        DrivingConfidenceCalculator(),
        DrivingAssistConfiguration(),
        EmptyDynamicRoadDataSource,
        clock,
    )

    /**
     * A straight two-point segment, forward only, whose length is the great-circle distance
     * between its ends. Its limit comes only from the maxspeed tag.
     */
    private fun segment(id: String, way: Long, from: Long, to: Long, start: GeoPoint, end: GeoPoint, maxspeed: String) =
        RoadSegment(
            segmentId = id, wayId = way, fromNodeId = from, toNodeId = to, direction = OsmWayDirection.FORWARD,
            lengthMeters = haversineMeters(start, end), name = "Road $way", reference = null,
            geometry = listOf(start, end), highway = "primary", countryCode = "FR", tags = mapOf("maxspeed" to maxspeed),
        )

    /**
     * The third argument, 20.0, is the figure the ETA check divides distance by. Every location
     * has GOOD quality at the fixed clock time.
     */
    private fun location(latitude: Double, longitude: Double) =
        VehicleLocation(latitude, longitude, 20.0, 5.0, 0.0, clock.now(), LocationQuality.GOOD)

    @Before
    fun graph() {
        // A straight road north whose 80 becomes 50 at node 2; far from it, a road that forks at
        // node 12 into two branches 10 degrees either side of straight on.
        val n1 = GeoPoint(48.0, 2.0)
        // 0.0045 degrees of latitude is about 500 m, so each straight segment is roughly that
        // long.
        val n2 = GeoPoint(48.0045, 2.0)
        val n3 = GeoPoint(48.009, 2.0)
        // A full degree north of the first road, so a location near one road cannot match the
        // other.
        val n11 = GeoPoint(49.0, 2.0)
        val n12 = GeoPoint(49.0045, 2.0)
        store.replaceAll(
            sequenceOf(
                segment("a", 1, 1, 2, n1, n2, "80"),
                segment("b", 2, 2, 3, n2, n3, "50"),
                segment("f", 11, 11, 12, n11, n12, "80"),
                segment("left", 12, 12, 13, n12, GeoPoint(49.00893, 1.99883), "70"),
                segment("right", 13, 12, 14, n12, GeoPoint(49.00893, 2.00117), "90"),
            ),
        )
    }

    @Test
    fun positionOnRoadGivesItsLimitAndTheChangeAhead() = runBlocking {
        val service = OfflineDrivingAssistService(
            store, StatefulMapMatcher(store), analyzer, TravelTimeEstimator(), DecelerationAdvisor(),
            DrivingAssistConfiguration(), TestDispatchers, NoLogger, EmptyDynamicRoadDataSource,
        )
        // 0.001 degree north of node 1, inside segment a, and 0.0035 degrees (about 389 m) before
        // node 2.
        val position = location(48.001, 2.0)

        // !! fails the test if no state is produced.
        val state = service.onLocation(position)!!

        assertEquals("a", state.matchedRoad?.segmentId)
        assertEquals(SpeedLimit(80), state.currentSpeedLimit.value)
        val change = state.nextChange!!
        assertEquals(SpeedLimit(50), change.speedLimit.value)
        val expected = haversineMeters(GeoPoint(48.001, 2.0), GeoPoint(48.0045, 2.0))
        // About 389 m, checked to within 1 m.
        assertEquals(expected, change.distanceMeters, 1.0)
        // Seconds are the rounded distance over 20. For example, 389 / 20 = 19.45, which gives 19.
        assertEquals(Math.round(change.distanceMeters / 20.0), change.estimatedSeconds)
    }

    @Test
    fun forkWithoutClearBranchStopsHorizonAsAmbiguous() {
        // On segment f, 0.0025 degrees short of the fork at node 12.
        val position = location(49.002, 2.0)
        val matched = StatefulMapMatcher(store).match(position) as MapMatchResult.Matched

        val result = analyzer.analyze(matched, position)

        // Both branches are about 10 degrees off straight on, so the horizon stops at the fork
        // having analyzed only f.
        assertEquals(HorizonStopReason.AMBIGUOUS_BRANCH, result.stopReason)
        assertEquals(listOf("f"), result.analyzedSegmentIds)
    }

    @Test
    fun communityReportOnTheNextWayAheadIsKept() {
        // Matched by way alone, on road 2 ahead of the vehicle on road 1.
        val report = CommunityRoadReport(
            "report-1", GeoCoordinate(48.006, 2.0), segmentId = null, direction = null, type = CommunityReportType.ROAD_WORKS,
            reportedSpeedLimit = null, detectedSpeedLimit = null, timestamp = clock.now(), osmWayId = 2,
        )
        // Serves one bundle holding the report. The analyzer below uses it both through its
        // resolver and directly, and that analyzer shadows the field built on empty data.
        val dynamicData = object : DynamicRoadDataSource {
            override val current = MutableStateFlow(DynamicRoadDataBundle("fr", "v1", clock.now(), communityReports = listOf(report)))
        }
        val analyzer = HorizonAnalyzer(
            store, SpeedLimitResolver(CountrySpeedRulesRegistry(), dynamicData, clock), DrivingConfidenceCalculator(),
            DrivingAssistConfiguration(), dynamicData, clock,
        )
        val position = location(48.001, 2.0)
        // The vehicle is on way 1, while the report lies at latitude 48.006, between nodes 2 and
        // 3, on way 2.
        val matched = StatefulMapMatcher(store).match(position) as MapMatchResult.Matched

        val reports = analyzer.analyze(matched, position).upcomingCommunityReports

        // The report is tied to b, the way-2 segment ahead, even though it named no segment or
        // direction.
        assertEquals(listOf("report-1" to "b"), reports.map { it.report.id to it.segmentId })
    }

    /**
     * Unconfined dispatchers run the service's work in the calling thread, so onLocation completes
     * inside runBlocking.
     */
    private object TestDispatchers : DispatcherProvider {
        override val io = Dispatchers.Unconfined
        override val default = Dispatchers.Unconfined
        override val main = Dispatchers.Unconfined
    }

    /**
     * Discards every debug record.
     */
    private object NoLogger : SpeedLimitDebugLogger {
        override fun log(location: VehicleLocation, match: MapMatchResult, horizon: com.galreto.nextlimit.provider.osm.horizon.HorizonResult?) = Unit
    }
}
