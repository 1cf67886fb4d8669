/*
 * Runs DynamicRoadDataSyncWorker for region "fr-idf" against the loopback stub, using a
 * DefaultDynamicRoadDataSynchronizer whose clock always returns now. The stub serves whatever
 * bundle file is placed under dynamic/<region>.json in its data directory. One test writes a
 * bundle and checks what FileDynamicRoadDataRepository stores on disk. The other serves nothing
 * and checks that the worker asks for a retry and the repository keeps its empty bundle.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import com.galreto.nextlimit.core.data.coroutines.DefaultDispatcherProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle
import com.galreto.nextlimit.core.model.DynamicRoadDataSource
import com.galreto.nextlimit.core.model.ProviderConfidence
import com.galreto.nextlimit.core.model.SpeedLimit
import com.galreto.nextlimit.core.model.TemporarySpeedRestriction
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DynamicRoadDataSyncTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * One fixed instant shared by the restrictions and the synchronizer's clock, so "active" and
     * "expired" are judged against the same moment.
     */
    private val now = Instant.parse("2026-06-01T12:00:00Z")

    /**
     * validFrom is always two hours before now and only validUntil varies, so whether a
     * restriction has expired depends on until alone.
     */
    private fun restriction(id: String, until: Instant) = TemporarySpeedRestriction(
        id = id, segmentIds = setOf("s1"), speedLimit = SpeedLimit(50), validFrom = now.minusSeconds(7200),
        validUntil = until, source = DynamicRoadDataSource.OFFICIAL, confidence = ProviderConfidence.FULL, updatedAt = now,
    )

    private fun sync(server: com.sun.net.httpserver.HttpServer, repository: FileDynamicRoadDataRepository) = runBlocking {
        val remote = HttpDynamicRoadDataRemoteSource(server.endpoint(), CommunityInstallationIdStore(context), DefaultDispatcherProvider())
        // The lambda is the synchronizer's clock; returning the fixed now makes the expiry check
        // deterministic.
        val synchronizer = DefaultDynamicRoadDataSynchronizer(remote, repository) { now }
        TestListenableWorkerBuilder<DynamicRoadDataSyncWorker>(context)
            .setInputData(workDataOf(DynamicRoadDataSyncWorker.KEY_REGION_ID to "fr-idf"))
            .setWorkerFactory(roadDataWorkerFactory(synchronizer = synchronizer, dynamicRoadData = repository))
            .build()
            .doWork()
    }

    @Test
    fun syncStoresTheServedBundleWithoutItsExpiredRestriction() {
        // "active" ends 3600 s after now and "expired" ended 60 s before now, so only the first
        // should be kept.
        val bundle = DynamicRoadDataBundle(
            "fr-idf", "42", now,
            restrictions = listOf(restriction("active", now.plusSeconds(3600)), restriction("expired", now.minusSeconds(60))),
        )
        val data = folder.newFolder()
        File(data, "dynamic").mkdirs()
        // Serialised with the same dynamicRoadDataGson the code under test uses, so the stub
        // serves exactly the expected wire format.
        File(data, "dynamic/fr-idf.json").writeText(dynamicRoadDataGson.toJson(bundle))
        val server = startRoadDataStub(data.toPath())
        try {
            assertEquals(ListenableWorker.Result.success(), sync(server, FileDynamicRoadDataRepository(context, DefaultDispatcherProvider())))
            // A fresh repository reads the stored file back.
            val stored = FileDynamicRoadDataRepository(context, DefaultDispatcherProvider()).current.value
            assertEquals("42", stored.version)
            assertEquals(listOf("active"), stored.restrictions.map { it.id })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failedSyncRetriesAndKeepsTheCurrentBundle() {
        val repository = FileDynamicRoadDataRepository(context, DefaultDispatcherProvider())
        // An empty data folder, so the stub has no bundle for fr-idf and the fetch fails.
        val server = startRoadDataStub(folder.newFolder().toPath())
        try {
            assertEquals(ListenableWorker.Result.retry(), sync(server, repository))
            // The failed sync must leave the repository's current value at
            // DynamicRoadDataBundle.EMPTY.
            assertEquals(DynamicRoadDataBundle.EMPTY, repository.current.value)
        } finally {
            server.stop(0)
        }
    }
}
