/*
 * Downloads a region from the offline maps screen end to end, using a local road data stub server,
 * the real offline driving assist service and installer, and a test WorkManager. The manager
 * schedules unique work per region, and the worker factory hands that work the installer, state
 * store, manager and preferences. The test marks the work's constraints met, waits for the
 * INSTALLED status, and then checks the screen's version and delete controls. A second test builds
 * the UI state directly from a catalog that lists the same package twice.
 */
package com.galreto.nextlimit.feature.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import com.galreto.nextlimit.core.data.offline.HttpDatasetPackageSource
import com.galreto.nextlimit.core.data.offline.NextLimitWorkerFactory
import com.galreto.nextlimit.core.data.offline.OfflineCatalogRepository
import com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint
import com.galreto.nextlimit.core.data.offline.OfflineDatasetInstaller
import com.galreto.nextlimit.core.data.offline.OfflineDatasetValidator
import com.galreto.nextlimit.core.data.offline.OfflineMapStateStore
import com.galreto.nextlimit.core.data.offline.WorkManagerOfflineMapManager
import com.galreto.nextlimit.core.data.offline.WorkManagerOfflineUpdateScheduler
import com.galreto.nextlimit.core.data.road.RoadDataEndpoint
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler
import com.galreto.nextlimit.core.data.road.startRoadDataStub
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DecelerationAdvisor
import com.galreto.nextlimit.core.domain.EmptyDynamicRoadDataSource
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflinePackage
import com.galreto.nextlimit.core.model.UserPreferences
import com.galreto.nextlimit.feature.ComponentActivityRegistration
import com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator
import com.galreto.nextlimit.provider.osm.debug.AndroidOsmDebugLogger
import com.galreto.nextlimit.provider.osm.eta.TravelTimeEstimator
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer
import com.galreto.nextlimit.provider.osm.matching.StatefulMapMatcher
import com.galreto.nextlimit.provider.osm.rules.CountrySpeedRulesRegistry
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore
import com.galreto.nextlimit.provider.osm.storage.PbfOfflineDatasetImporter
import com.galreto.nextlimit.provider.osm.storage.writeTinyRegion
import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/**
 * One region id ties together the served file name, the unique work name and the key in the
 * manager's status map.
 */
private const val REGION = "gf-cayenne"

@RunWith(AndroidJUnit4::class)
class OfflineMapsScreenTest {
    @get:Rule(order = 0) val registration = ComponentActivityRegistration()
    @get:Rule(order = 1) val rule = createComposeRule()
    @get:Rule(order = 2) val folder = TemporaryFolder()

    @Test
    fun downloadingARegionFromTheScreenInstallsItAndShowsIt() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val dispatchers = DefaultDispatcherProvider()
        // A wall clock is used here because the download, import and state store run on real
        // threads, not virtual time.
        val clock = Clock { Instant.now() }
        val dataDir = folder.newFolder()
        // A tiny region is written as a PBF file under an offline folder in the data directory,
        // which the stub serves.
        writeTinyRegion(File(dataDir, "offline").apply { mkdirs() }.resolve("$REGION.osm.pbf"))
        // The stub listens on a local port; the endpoint is built from that port so all downloads
        // stay on this machine.
        val server = startRoadDataStub(dataDir.toPath())
        val endpoint = OfflineDataEndpoint("http://127.0.0.1:${server.address.port}")
        val store = AndroidRoadSegmentStore(context)
        // The resolver uses country rules with no dynamic road data, so imported limits come only
        // from the dataset.
        val resolver = SpeedLimitResolver(CountrySpeedRulesRegistry(), EmptyDynamicRoadDataSource, clock)
        // The assist service shares one segment store with the matcher and the horizon analyzer,
        // and the installer receives it too.
        val service = OfflineDrivingAssistService(
            store, StatefulMapMatcher(store),
            HorizonAnalyzer(store, resolver, DrivingConfidenceCalculator(), DrivingAssistConfiguration(), EmptyDynamicRoadDataSource, clock),
            TravelTimeEstimator(), DecelerationAdvisor(), DrivingAssistConfiguration(), dispatchers, AndroidOsmDebugLogger(), EmptyDynamicRoadDataSource,
        )
        val stateStore = OfflineMapStateStore(context, dispatchers, clock)
        // The installer downloads the package from the endpoint, imports it, validates it, and
        // uses the service and clock it is given.
        val installer = OfflineDatasetInstaller(
            context, HttpDatasetPackageSource(endpoint, dispatchers), PbfOfflineDatasetImporter(dispatchers, clock, resolver),
            service, OfflineDatasetValidator(), dispatchers, clock,
        )
        val preferences = InMemoryPreferences()
        // lateinit because the factory must exist before WorkManager is initialised, while the
        // manager needs that WorkManager; the factory reads manager only through a lambda, when a
        // worker runs.
        lateinit var manager: WorkManagerOfflineMapManager
        // The four trailing providers throw if called, so a worker that needed them would fail the
        // download.
        val factory = NextLimitWorkerFactory(
            { installer }, { stateStore }, { manager }, { preferences }, { error("unused") }, { error("unused") }, { error("unused") }, { error("unused") },
        )
        // SynchronousExecutor runs each worker on the calling thread, so the work starts during
        // setAllConstraintsMet rather than on a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build(),
        )
        val workManager = WorkManager.getInstance(context)
        // The road data endpoint is null, so the sync scheduler has no dynamic data server to use
        // in this test.
        val syncScheduler = WorkManagerDynamicRoadDataSyncScheduler(workManager, RoadDataEndpoint(null))
        manager = WorkManagerOfflineMapManager(
            workManager, OfflineCatalogRepository(context, endpoint, dispatchers), stateStore, installer, preferences, syncScheduler,
        )
        // The view model uses the same manager and the same sync scheduler that the screen actions
        // call.
        val viewModel = OfflineMapsViewModel(manager, preferences, WorkManagerOfflineUpdateScheduler(workManager), syncScheduler)
        rule.setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Every screen action is bound to the matching view model method, so the Download
            // click goes through the real scheduling path.
            OfflineMapsScreen(uiState, {}, false, viewModel::refresh, viewModel::download, viewModel::pause, viewModel::resume,
                viewModel::cancel, viewModel::delete, viewModel::syncDynamicData, viewModel::setAutomaticUpdates, viewModel::setNetworkPolicy)
        }

        // The catalog loads from the stub asynchronously; the screen only has a Download button
        // once a region is listed.
        rule.waitUntil(10_000) { viewModel.uiState.value.regions.isNotEmpty() }
        rule.onNodeWithText("Download").performClick()
        rule.waitForIdle()
        // Unique work is named after the region, and there must be exactly one entry for it.
        val work = workManager.getWorkInfosForUniqueWork("offline-map-$REGION").get().single()
        // Test WorkManager holds enqueued work until its constraints are reported met; this
        // releases the download.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        // Waits on the status flow for the INSTALLED lifecycle, then takes that region's status to
        // read its installed version.
        val installed = runBlocking {
            withTimeout(30_000) { manager.statuses.first { it[REGION]?.lifecycle == OfflineMapLifecycle.INSTALLED } }
        }.getValue(REGION)
        // The server is stopped once installed, so the following assertions cannot depend on
        // further downloads.
        server.stop(0)

        // The on-screen label includes the installed version taken from the manager, so it matches
        // whatever release the stub served.
        rule.onNodeWithText("Up to date · version ${installed.installedVersion}").assertExists()
        rule.onNodeWithText("Delete").assertExists()
    }

    @Test
    fun packageListedTwiceInTheCatalogIsShownOnce() {
        // Built inline because offlineMapsUiState is a plain function that needs no manager or
        // server.
        val croatia = OfflinePackage("hr", "Croatia", listOf("HR"), "r1", 1L)
        // The same package appears twice with different releases: r1 first, r2 second.
        val catalog = OfflineCatalog(listOf(croatia, croatia.copy(releaseId = "r2")))

        val regions = offlineMapsUiState(catalog, emptyMap(), UserPreferences(), loading = false, error = false).regions

        // One region survives and it carries r2, so the later catalog entry wins.
        assertEquals(listOf("r2"), regions.map { it.version })
    }
}
