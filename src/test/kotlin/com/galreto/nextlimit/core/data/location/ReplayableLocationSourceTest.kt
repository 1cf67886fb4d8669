/*
 * Replays an imported GPX trace through ReplayableLocationSource on virtual time. The document is
 * read through a stubbed content resolver, and the source wraps a live location source, a trace
 * reader and a clock that all share one test dispatcher. A collector gathers three replayed
 * locations, whose order, timing and speeds are then checked together with the final replay
 * status.
 */
package com.galreto.nextlimit.core.data.location

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.TestDispatchers
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.model.GpsReplayPlaybackSpeed
import com.galreto.nextlimit.core.model.GpsReplayStatus
import com.galreto.nextlimit.core.model.VehicleLocation
import java.time.Instant
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Three track points two seconds apart; the second point has no speed element, and only the first
 * has a course.
 */
private const val GPX = """<?xml version="1.0" encoding="UTF-8"?>
<gpx version="1.0" xmlns="http://www.topografix.com/GPX/1/0"><trk><trkseg>
<trkpt lat="48.8500" lon="2.3500"><time>2024-05-01T10:00:00Z</time><speed>10.0</speed><course>0</course></trkpt>
<trkpt lat="48.8501" lon="2.3500"><time>2024-05-01T10:00:02Z</time></trkpt>
<trkpt lat="48.8502" lon="2.3500"><time>2024-05-01T10:00:04Z</time><speed>11.5</speed></trkpt>
</trkseg></trk></gpx>"""

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class ReplayableLocationSourceTest {
    @Test
    fun importedTraceReplaysInOrderWithRisingTimes() = runTest {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val uri = Uri.parse("content://traces/drive.gpx")
        shadowOf(context.contentResolver).registerInputStream(uri, GPX.byteInputStream())
        // All of the source's work runs on one StandardTestDispatcher, and the clock reads its
        // virtual time, so replay delays pass instantly and time starts at 0 ms.
        val dispatchers = TestDispatchers(StandardTestDispatcher(testScheduler))
        val clock = Clock { Instant.ofEpochMilli(testScheduler.currentTime) }
        val source = ReplayableLocationSource(
            AndroidLocationSource(context, clock, dispatchers),
            AndroidTraceDocumentReader(context, dispatchers),
            clock,
            dispatchers,
        )
        val replayed = mutableListOf<VehicleLocation>()
        // Stops after three locations; the launched collector does not begin running until
        // runCurrent.
        launch { source.locations.take(3).toList(replayed) }

        // Import parses the whole document before any playback; eventCount counts the three trkpt
        // entries.
        assertTrue(source.importDocument(uri.toString()).isSuccess)
        assertEquals(3, source.state.value.eventCount)
        // Lets the collector subscribe before playback begins, so no replayed location is missed.
        runCurrent()
        assertTrue(source.play(GpsReplayPlaybackSpeed.X2).isSuccess)
        // Runs the playback delays on virtual time until nothing is left to run.
        advanceUntilIdle()

        assertEquals(listOf(48.85, 48.8501, 48.8502), replayed.map { it.latitude })
        // At X2 the trace's two-second gaps become one second of virtual time, giving 0, 1000 and
        // 2000 ms; these values come from the replay clock, not from the times written in the
        // trace.
        assertEquals(listOf(0L, 1_000L, 2_000L), replayed.map { it.timestamp.toEpochMilli() })
        // A point without a speed element replays with a null speed, not zero.
        assertEquals(listOf(10.0, null, 11.5), replayed.map { it.speedMetersPerSecond })
        // After the last point has been emitted, the replay reports COMPLETED.
        assertEquals(GpsReplayStatus.COMPLETED, source.state.value.status)
    }
}
