/*
 * Runs the offline map pipeline end to end against a local HTTP stub. Each test gets a tiny region
 * served from a temporary folder, and the full chain behind the manager is real: catalog
 * repository, state store, installer, driving service and a WorkManager built on a synchronous
 * executor. Installs go through WorkManager or call the installer directly, and the tests then
 * compare persisted statuses, segment counts and files. The tests cover a checksum failure that
 * leaves the installed region untouched, a partial download resumed from its existing bytes, and
 * deletion of a region.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import com.galreto.nextlimit.core.data.road.RoadDataEndpoint
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler
import com.galreto.nextlimit.core.data.road.startRoadDataStub
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DecelerationAdvisor
import com.galreto.nextlimit.core.domain.EmptyDynamicRoadDataSource
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.core.model.OfflineMapError
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.UserPreferences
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
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/**
 * Region id used in the served file name, the unique work name, the status keys and the on-disk
 * paths.
 */
private const val REGION = "gf-cayenne"

@RunWith(AndroidJUnit4::class)
class OfflineMapsTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Real dispatchers, so install work runs on background threads while the tests block on it
     * with runBlocking.
     */
    private val dispatchers = DefaultDispatcherProvider()
    private val clock = Clock { Instant.now() }
    /**
     * One segment store, shared by the driving service and the tests' segment counts.
     */
    private val store = AndroidRoadSegmentStore(context)
    private lateinit var server: HttpServer
    private lateinit var catalogRepository: OfflineCatalogRepository
    private lateinit var stateStore: OfflineMapStateStore
    private lateinit var installer: OfflineDatasetInstaller
    private lateinit var manager: WorkManagerOfflineMapManager

    @Before
    fun setUp() {
        val dataDir = folder.newFolder()
        // The region file is served from dataDir/offline/REGION.osm.pbf; the partial-download test
        // edits this file in place.
        writeTinyRegion(File(dataDir, "offline").apply { mkdirs() }.resolve("$REGION.osm.pbf"))
        // The local HTTP stub serves the catalog and packages from dataDir and is stopped in
        // tearDown.
        server = startRoadDataStub(dataDir.toPath())
        val endpoint = OfflineDataEndpoint("http://127.0.0.1:${server.address.port}")
        val resolver = SpeedLimitResolver(CountrySpeedRulesRegistry(), EmptyDynamicRoadDataSource, clock)
        val service = OfflineDrivingAssistService(
            store, StatefulMapMatcher(store),
            HorizonAnalyzer(store, resolver, DrivingConfidenceCalculator(), DrivingAssistConfiguration(), EmptyDynamicRoadDataSource, clock),
            TravelTimeEstimator(), DecelerationAdvisor(), DrivingAssistConfiguration(), dispatchers, AndroidOsmDebugLogger(), EmptyDynamicRoadDataSource,
        )
        catalogRepository = OfflineCatalogRepository(context, endpoint, dispatchers)
        stateStore = OfflineMapStateStore(context, dispatchers, clock)
        installer = OfflineDatasetInstaller(
            context, HttpDatasetPackageSource(endpoint, dispatchers), PbfOfflineDatasetImporter(dispatchers, clock, resolver),
            service, OfflineDatasetValidator(), dispatchers, clock,
        )
        val preferences = object : UserPreferencesRepository {
            override val preferences = flowOf(UserPreferences())
            override suspend fun update(transform: (UserPreferences) -> UserPreferences) = Unit
        }
        // Dependencies are passed as lambdas, so { manager } reads the lateinit field only when a
        // worker is built, after setUp has assigned it. The dependencies these tests never need
        // throw if a worker asks for them.
        val factory = NextLimitWorkerFactory(
            { installer }, { stateStore }, { manager }, { preferences }, { error("unused") }, { error("unused") }, { error("unused") }, { error("unused") },
        )
        // SynchronousExecutor runs work on the calling thread once its constraints are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build(),
        )
        val workManager = WorkManager.getInstance(context)
        manager = WorkManagerOfflineMapManager(
            workManager, catalogRepository, stateStore, installer, preferences,
            WorkManagerDynamicRoadDataSyncScheduler(workManager, RoadDataEndpoint(null)),
        )
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Installs REGION through the real worker path and returns its settled status, INSTALLED or
     * FAILED.
     */
    private suspend fun installedThroughWorkManager(): OfflineMapStatus {
        manager.refreshCatalog()
        manager.download(REGION)
        // download enqueues unique work named offline-map-REGION; exactly one entry is expected.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("offline-map-$REGION").get().single()
        // Test work stays enqueued until the test driver reports its constraints met, which
        // releases it.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        // Fails after 30 seconds if nothing settles; getValue cannot miss, because first only
        // returns a map that holds REGION.
        return withTimeout(30_000) {
            val status = manager.statuses.first { it[REGION]?.lifecycle in setOf(OfflineMapLifecycle.INSTALLED, OfflineMapLifecycle.FAILED) }
            // The worker saves the status after publishing it: wait until it has finished.
            while (!WorkManager.getInstance(context).getWorkInfoById(work.id).get()!!.state.isFinished) delay(10)
            status
        }.getValue(REGION)
    }

    @Test
    fun wrongChecksumFailsWithoutTouchingTheInstalledRegion() = runBlocking {
        val installed = installedThroughWorkManager()
        // The same package under a new release id, with an expected checksum that the served bytes
        // do not match.
        val tampered = catalogRepository.catalog.value.packages.single().copy(releaseId = "next", sha256 = "0".repeat(64))

        // install returns false and reports its progress and failure through the state store.
        assertFalse(installer.install(tampered) { stateStore.publish(REGION, it) })

        val status = stateStore.status(REGION)
        assertEquals(OfflineMapLifecycle.FAILED, status.lifecycle)
        assertEquals(OfflineMapError.CHECKSUM_MISMATCH, status.error)
        // The failed update keeps the previously installed version and the region's 7 segments.
        assertEquals(installed.installedVersion, status.installedVersion)
        assertEquals(7L, store.segmentCount())
    }

    @Test
    fun partialDownloadIsResumedWithRange() = runBlocking {
        // refresh fetches the catalog directly, without going through WorkManager.
        val offlinePackage = catalogRepository.refresh().packages.single()
        // Seeds the installer's partial download path with the first 40 bytes of the real package.
        val partial = File(context.filesDir, "offline/downloads/$REGION/${offlinePackage.releaseId}.osm.pbf")
        partial.parentFile!!.mkdirs()
        // setUp created the only folder in the temporary root, and that folder holds the served
        // files.
        val served = File(folder.root.listFiles()!!.single(), "offline/$REGION.osm.pbf")
        partial.writeBytes(served.readBytes().copyOf(40))
        // The served file's start no longer matches the catalog: only a download resumed after
        // the partial bytes passes the checksum.
        served.writeBytes(ByteArray(40) + served.readBytes().copyOfRange(40, served.length().toInt()))

        // Success with 7 segments shows that the resumed download reassembled the original
        // package.
        assertTrue(installer.install(offlinePackage) { stateStore.publish(REGION, it) })
        assertEquals(7L, store.segmentCount())
    }

    @Test
    fun deleteRemovesTheRegionDataAndStatus() = runBlocking {
        installedThroughWorkManager()

        manager.delete(REGION)

        // The region disappears from the manager's status map and also from the state that a fresh
        // store reloads from storage.
        assertNull(manager.statuses.value[REGION])
        assertNull(OfflineMapStateStore(context, dispatchers, clock).statuses.value[REGION])
        assertEquals(0L, store.segmentCount())
        // The region's install directory under filesDir is removed as well.
        assertFalse(File(context.filesDir, "offline/regions/$REGION").exists())
    }
}
