/*
 * Imports the hand-written tiny region into the segment store's database and checks the directed
 * segments the importer produces. The checks cover splits at junctions, one-way handling, the
 * dropped footway, resolved limits, the camera flag, the country code, names and lengths. The
 * progress callback records every stage the importer reports.
 */
package com.galreto.nextlimit.provider.osm.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.EmptyDynamicRoadDataSource
import com.galreto.nextlimit.core.model.OfflineIndexingStage
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.provider.osm.road.OsmWayDirection
import com.galreto.nextlimit.provider.osm.rules.CountrySpeedRulesRegistry
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PbfOfflineDatasetImporterTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun tinyRegionGivesDirectedSegmentsSplitAtTheJunctionWithTheirLimits() = runBlocking {
        // The importer writes into this store's database file, which the store then queries.
        val store = AndroidRoadSegmentStore(ApplicationProvider.getApplicationContext<Context>())
        val clock = Clock { Instant.parse("2026-01-01T00:00:00Z") }
        val resolver = SpeedLimitResolver(CountrySpeedRulesRegistry(), EmptyDynamicRoadDataSource, clock)
        val stages = mutableListOf<OfflineIndexingStage>()

        // The lowercase "gf" code comes back upper-cased as the segments' country code.
        PbfOfflineDatasetImporter(DefaultDispatcherProvider(), clock, resolver)
            .import("gf-test", writeTinyRegion(folder.newFile("tiny.osm.pbf")), store.databaseFile, "gf") { stage, _ -> stages += stage }

        // Primary 1-2-3 split at 2, both ways; one-way 2->4; tertiary 4-5 both ways; no footway.
        assertEquals(7L, store.segmentCount())
        // From junction 2, segments run back to 1 and on to 3 on the primary at 70, and to 4 on
        // the residential at 30 from its FR:30 zone.
        val fromJunction = store.outgoingSegments(2).associate { it.toNodeId to resolver.resolve(it).value }
        assertEquals(mapOf(1L to SpeedLimit(70), 3L to SpeedLimit(70), 4L to SpeedLimit(30)), fromJunction)
        // Way 101 is one-way from 2 to 4, so node 4 has no segment back along it.
        assertTrue(store.outgoingSegments(4).none { it.wayId == 101L })
        val toCamera = store.outgoingSegments(4).single()
        // The tertiary has no maxspeed, so 80 comes from the country default.
        assertEquals(SpeedLimit(80), resolver.resolve(toCamera).value)
        // Node 5 carries highway=speed_camera.
        assertTrue(toCamera.hasSpeedControlAtEnd)
        assertEquals("GF", toCamera.countryCode)
        // The only segment leaving 3 runs back to 2, against the way's node order.
        val backward = store.outgoingSegments(3).single()
        assertEquals(OsmWayDirection.BACKWARD, backward.direction)
        assertEquals(listOf("Route de Baduel", "RN1"), listOf(backward.name, backward.reference))
        // Nodes 2 and 3 differ by 0.001 degree of latitude, about 111 m.
        assertEquals(111.0, backward.lengthMeters, 1.0)
        // distinct keeps first-seen order, so every stage must be reported, in declaration order.
        assertEquals(OfflineIndexingStage.entries, stages.distinct())
    }
}
