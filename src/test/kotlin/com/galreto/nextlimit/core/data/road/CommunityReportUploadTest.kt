package com.galreto.nextlimit.core.data.road

import android.content.Context
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galreto.nextlimit.core.domain.DefaultCommunityReportingService
import com.galreto.nextlimit.core.domain.DrivingAssistService
import com.galreto.nextlimit.core.model.CommunityReportType
import com.galreto.nextlimit.core.model.CommunityRoadReport
import com.galreto.nextlimit.core.model.DrivingAssistState
import com.galreto.nextlimit.core.model.GeoCoordinate
import com.sun.net.httpserver.HttpServer
import java.net.URL
import java.time.Instant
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
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var workManager: WorkManager

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        workManager = WorkManager.getInstance(context)
    }

    private fun repository(endpoint: RoadDataEndpoint) = FileCommunityReportRepository(
        context, DefaultDispatcherProvider(), HttpCommunityReportRemoteSource(endpoint, CommunityInstallationIdStore(context), DefaultDispatcherProvider()), workManager,
    )

    private fun upload(repository: FileCommunityReportRepository) = runBlocking {
        TestListenableWorkerBuilder<CommunityReportUploadWorker>(context)
            .setWorkerFactory(roadDataWorkerFactory(communityReports = repository))
            .build()
            .doWork()
    }

    private fun HttpServer.received(path: String) = URL("http://127.0.0.1:${address.port}$path").readText()

    @Test
    fun reportSubmittedOfflineIsKeptOnAnErrorAndClearedOnceUploaded() = runBlocking {
        val server = startRoadDataStub(folder.newFolder().toPath())
        try {
            val report = CommunityRoadReport(
                id = "report-1", position = GeoCoordinate(48.85, 2.35), segmentId = "s1", direction = null,
                type = CommunityReportType.ROAD_WORKS,
                reportedSpeedLimit = null, detectedSpeedLimit = null, timestamp = Instant.parse("2026-06-01T12:00:00Z"),
            )
            // Submitting needs no network: the report is stored and the upload scheduled.
            repository(RoadDataEndpoint("http://127.0.0.1:9")).submit(report)
            assertEquals(1, workManager.getWorkInfosForUniqueWork("community-road-data-upload").get().size)

            val failing = repository(server.endpoint("/unknown"))
            assertEquals(ListenableWorker.Result.retry(), upload(failing))
            assertEquals(listOf("report-1"), failing.pending().map { it.id })

            val working = repository(server.endpoint())
            assertEquals(ListenableWorker.Result.success(), upload(working))
            assertTrue(working.pending().isEmpty())
            val received = server.received("/community/reports")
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
            val drivingAssist = object : DrivingAssistService {
                override val state = MutableStateFlow<DrivingAssistState?>(null)
            }
            assertTrue(DefaultCommunityReportingService(drivingAssist, repository).validate("event-7", stillPresent = true).isSuccess)
            assertEquals(ListenableWorker.Result.success(), upload(repository))
            val received = server.received("/community/votes")
            assertTrue(received, received.contains("\"event-7\"") && received.contains("CONFIRM") &&
                received.contains(CommunityInstallationIdStore(context).get()))
        } finally {
            server.stop(0)
        }
    }
}
