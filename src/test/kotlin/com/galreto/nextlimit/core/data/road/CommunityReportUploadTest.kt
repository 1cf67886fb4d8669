/*
 * Tests the community report pipeline on Robolectric. A FileCommunityReportRepository stores
 * reports and votes locally and enqueues unique work named "community-road-data-upload".
 * CommunityReportUploadWorker, built through the app's worker factory, then sends them to a
 * loopback HTTP stub. Each test builds its own repository against a chosen endpoint, runs the
 * worker, and checks the worker's Result together with what stays pending or what the stub
 * recorded. setUp initialises a test WorkManager so that enqueued work can be inspected without
 * running it; the last test reinitialises it with a synchronous executor and a test driver so that
 * uploads run through WorkManager itself.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreto.nextlimit.core.domain.DefaultCommunityReportingService
import com.galreto.nextlimit.core.domain.DrivingAssistService
import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.GeoCoordinate
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommunityReportUploadTest {
    /**
     * Gives each test a fresh data directory for the stub server, which is deleted after the test.
     */
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in setUp and again in the concurrency test, which swaps in a WorkManager configured
     * with its own factory. repository() reads this field each time it is called, so repositories
     * built after the swap use the new instance.
     */
    private lateinit var workManager: WorkManager

    @Before
    fun setUp() {
        // Must run before WorkManager.getInstance, because getInstance needs an initialised
        // instance for this context.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        workManager = WorkManager.getInstance(context)
    }

    /**
     * Every repository uses the same application context, so repositories built in one test see
     * the same stored reports. Only the endpoint differs, and that is how a test switches between
     * a failing server and a working one.
     */
    private fun repository(endpoint: RoadDataEndpoint) = FileCommunityReportRepository(
        context, DefaultDispatcherProvider(), HttpCommunityReportRemoteSource(endpoint, CommunityInstallationIdStore(context), DefaultDispatcherProvider()), workManager,
    )

    /**
     * Builds the worker directly instead of enqueueing it, so doWork runs once, right away,
     * whatever the constraints. The returned Result shows whether WorkManager would retry.
     */
    private fun upload(repository: FileCommunityReportRepository) = runBlocking {
        TestListenableWorkerBuilder<CommunityReportUploadWorker>(context)
            .setWorkerFactory(roadDataWorkerFactory(communityReports = repository))
            .build()
            .doWork()
    }

    /**
     * Only the id varies. All other fields are fixed, so two reports differ only in what the
     * assertions look at.
     */
    private fun report(id: String) = CommunityRoadReport(
        id = id, position = GeoCoordinate(48.85, 2.35), segmentId = "s1", direction = null,
        type = CommunityReportType.ROAD_WORKS,
        reportedSpeedLimit = null, detectedSpeedLimit = null, timestamp = Instant.parse("2026-06-01T12:00:00Z"),
    )

    /**
     * Fetches, with a plain GET on the stub's port, what the stub recorded at the given path.
     */
    private fun HttpServer.received(path: String) = URL("http://127.0.0.1:${address.port}$path").readText()

    @Test
    fun reportSubmittedOfflineIsKeptOnAnErrorAndClearedOnceUploaded() = runBlocking {
        val server = startRoadDataStub(folder.newFolder().toPath())
        try {
            val report = report("report-1")
            // Submitting needs no network: the report is stored and the upload scheduled.
            repository(RoadDataEndpoint("http://127.0.0.1:9")).submit(report)
            assertEquals(1, workManager.getWorkInfosForUniqueWork("community-road-data-upload").get().size)

            // Points the same stored data at a path the stub does not serve, so the upload fails,
            // the worker returns retry, and the report stays pending.
            val failing = repository(server.endpoint("/unknown"))
            assertEquals(ListenableWorker.Result.retry(), upload(failing))
            assertEquals(listOf("report-1"), failing.pending().map { it.id })

            // Same stored data, now pointed at the stub root. Success must empty the pending list,
            // and the stub must have received both the report id and the installation id.
            val working = repository(server.endpoint())
            assertEquals(ListenableWorker.Result.success(), upload(working))
            assertTrue(working.pending().isEmpty())
            val received = server.received("/community/reports")
            // A freshly built CommunityInstallationIdStore must return the same id the upload
            // sent, so the assertion depends on that id being stored per context, not per store
            // instance.
            assertTrue(received.contains("\"report-1\"") && received.contains(CommunityInstallationIdStore(context).get()))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun voteReachesTheServerWithTheInstallationId() = runBlocking {
        val server = startRoadDataStub(folder.newFolder().toPath())
        try {
            val repository = repository(server.endpoint())
            // A DrivingAssistService whose state stays null; validate is expected to succeed
            // without any driving state.
            val drivingAssist = object : DrivingAssistService {
                override val state = MutableStateFlow<DrivingAssistState?>(null)
            }
            // validate with stillPresent = true becomes a queued vote, which the stub must receive
            // as "CONFIRM" next to the event id.
            assertTrue(DefaultCommunityReportingService(drivingAssist, repository).validate("event-7", stillPresent = true).isSuccess)
            assertEquals(ListenableWorker.Result.success(), upload(repository))
            val received = server.received("/community/votes")
            // The received body is passed as the failure message, so a failing assertion shows
            // what the server actually got.
            assertTrue(received, received.contains("\"event-7\"") && received.contains("CONFIRM") &&
                received.contains(CommunityInstallationIdStore(context).get()))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun reportQueuedWhileAnUploadRunsIsUploadedAfterIt() = runBlocking {
        // The server holds the first request, sent after the upload took its snapshot, until the
        // second report is queued.
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        // Port 0 asks the OS for a free port, so no fixed port is needed.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every path signals that a request arrived, then blocks until released, and finally
            // answers 200 with no body (length -1). This keeps the first upload in RUNNING for as
            // long as the test needs.
            createContext("/") { exchange ->
                arrived.countDown(); release.await(); exchange.sendResponseHeaders(200, -1); exchange.close()
            }
            start()
        }
        try {
            // lateinit because the factory has to exist before the WorkManager is built, while the
            // repository needs that new WorkManager. The factory reads the variable only when it
            // creates a worker, which happens after the variable is assigned.
            lateinit var repository: FileCommunityReportRepository
            val factory = object : WorkerFactory() {
                override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
                    roadDataWorkerFactory(communityReports = repository).createWorker(appContext, workerClassName, workerParameters)
            }
            // Reinitialises WorkManager with a synchronous executor and the deferring factory, so
            // work whose constraints are marked met runs through this test's repository.
            WorkManagerTestInitHelper.initializeTestWorkManager(
                context, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(factory).build(),
            )
            workManager = WorkManager.getInstance(context)
            repository = repository(server.endpoint())
            // The test driver exists only after initializeTestWorkManager. It marks constraints as
            // met for a given work id, which is what starts each upload.
            val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
            // single() throws unless exactly one unfinished entry exists, so this also checks that
            // submit never leaves two pending uploads.
            fun unfinishedWork() = workManager.getWorkInfosForUniqueWork("community-road-data-upload").get().single { !it.state.isFinished }
            // Polls every 10 ms, because the worker finishes on another thread once the stub
            // releases its request.
            fun awaitFinished(id: UUID) { while (!workManager.getWorkInfoById(id).get()!!.state.isFinished) Thread.sleep(10) }

            repository.submit(report("report-1"))
            val first = unfinishedWork()
            driver.setAllConstraintsMet(first.id)
            // Blocks until the first upload's request reaches the server, so that upload has
            // already taken its snapshot of pending reports.
            arrived.await()
            assertEquals(WorkInfo.State.RUNNING, workManager.getWorkInfoById(first.id).get()!!.state)
            // Queued while the first upload is held, so it must be neither sent nor cleared by
            // that upload.
            repository.submit(report("report-2"))
            release.countDown()
            awaitFinished(first.id)
            // Only report-2 remains, which shows the first upload removed only what it had sent.
            assertEquals(listOf("report-2"), repository.pending().map { it.id })

            // The second submit left a new unfinished work entry, and running that entry uploads
            // report-2.
            val next = unfinishedWork()
            driver.setAllConstraintsMet(next.id)
            awaitFinished(next.id)
            assertTrue(repository.pending().isEmpty())
        } finally {
            server.stop(0)
        }
    }
}
