/*
 * Puts the built-in trip road's provider in a known position from one replayed fix. It then
 * exports a diagnostic through the view model to a content URI backed by an in-memory stream, and
 * checks the fields of the resulting JSON. Unconfined dispatchers run the provider and the
 * document writer inline, so only main-looper idling is needed before reading results. The
 * synchronizer stub always succeeds, which fixes the dynamic data version in the export.
 */
package com.galreto.nextlimit.feature.settings

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galreto.nextlimit.core.data.TestDispatchers
import com.galreto.nextlimit.core.data.diagnostics.AndroidDiagnosticDocumentWriter
import com.galreto.nextlimit.core.data.diagnostics.AndroidNetworkStatusSource
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DynamicRoadDataSynchronizer
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import java.io.ByteArrayOutputStream
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DiagnosticsExportTest {
    @Test
    fun exportWritesTheCurrentMatchAndLimitsAsJson() {
        // The same road object supplies the provider, its points and the replay handed to the view
        // model, so the export describes the state produced here.
        val road = BuiltInTripRoad(Dispatchers.Unconfined)
        val clock = Clock { Instant.parse("2026-06-01T10:00:00Z") }
        // The fourth point is restamped with the fixed clock time so the provider sees a current
        // fix; this fix puts the match on segment a with 80 now and 50 next.
        runBlocking { road.provider.onLocation(road.points[3].copy(timestamp = clock.now())) }
        // Always succeeds with version v7, which the export joins with the region id to produce
        // gf-cayenne v7.
        val synchronizer = object : DynamicRoadDataSynchronizer {
            override suspend fun synchronize(regionId: String) =
                Result.success(DynamicRoadDataBundle(regionId, "v7", Instant.EPOCH))
        }
        val viewModel = DiagnosticsViewModel(
            road.provider, InstalledMapManager("gf-cayenne"), synchronizer,
            AndroidNetworkStatusSource(ApplicationProvider.getApplicationContext()), road.replay,
            AndroidDiagnosticDocumentWriter(ApplicationProvider.getApplicationContext(), TestDispatchers(Dispatchers.Unconfined)), clock,
        )
        val uri = Uri.parse("content://documents/diagnostic.json")
        val document = ByteArrayOutputStream()
        // Writes the resolver makes to this URI land in document, so the exported bytes can be
        // read without any file.
        shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver).registerOutputStream(uri, document)

        // Idling before the export lets the view model's main-thread startup work run; idling
        // after lets the export finish before its status is read.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.exportDiagnostic(uri.toString())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(DiagnosticExportStatus.SUCCESS, viewModel.uiState.value.exportStatus)
        // The stream is decoded as UTF-8 and every detail value is read as a string, including the
        // segment count.
        val details = JSONObject(document.toString(Charsets.UTF_8)).getJSONObject("details")
        assertEquals("a", details.getString("MATCHED_SEGMENT"))
        assertEquals("80 km/h", details.getString("CURRENT_SPEED_LIMIT"))
        assertEquals("50 km/h", details.getString("NEXT_SPEED_LIMIT"))
        assertEquals("gf-cayenne v7", details.getString("DYNAMIC_DATA_VERSION"))
        // The horizon's own figures: both segments of the road analyzed to its end.
        assertEquals("2", details.getString("ANALYZED_SEGMENTS"))
        assertEquals("END_OF_GRAPH", details.getString("HORIZON_STATE"))
    }
}
