package com.galreto.nextlimit.core.data.road

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.galreto.nextlimit.core.domain.DynamicRoadDataSyncScheduler
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Runs DynamicRoadDataSyncWorker through WorkManager when a network is available; nothing is
 * scheduled while no road-data server is configured.
 */
@Singleton
class WorkManagerDynamicRoadDataSyncScheduler @Inject constructor(
    private val workManager: WorkManager,
    private val endpoint: RoadDataEndpoint,
) : DynamicRoadDataSyncScheduler {
    override fun schedulePeriodicSync() {
        if (!endpoint.isConfigured) return
        val request = PeriodicWorkRequest.Builder(
            DynamicRoadDataSyncWorker::class.java,
            SYNC_INTERVAL_HOURS,
            TimeUnit.HOURS,
        )
            .setConstraints(networkConstraints())
            .build()
        // KEEP leaves an existing periodic sync and its timing unchanged, so calling this after
        // every install does not restart it.
        workManager.enqueueUniquePeriodicWork(PERIODIC_SYNC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /**
     * The region reaches the worker through its input data, under KEY_REGION_ID.
     */
    override fun syncNow(regionId: String) {
        if (!endpoint.isConfigured) return
        val request = OneTimeWorkRequest.Builder(DynamicRoadDataSyncWorker::class.java)
            .setConstraints(networkConstraints())
            .setInputData(workDataOf(DynamicRoadDataSyncWorker.KEY_REGION_ID to regionId))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
            .build()
        // Each region has its own unique name, so syncs for different regions do not replace each
        // other. A second call for the same region replaces the pending request.
        workManager.enqueueUniqueWork("$ONE_TIME_SYNC_WORK-$regionId", ExistingWorkPolicy.REPLACE, request)
    }

    private fun networkConstraints() = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    private companion object {
        // Every 6 hours, while a network connection is available.
        const val SYNC_INTERVAL_HOURS = 6L
        // Distinct from the one-time names, which add the region id after their prefix.
        const val PERIODIC_SYNC_WORK = "dynamic-road-data-sync"
        const val ONE_TIME_SYNC_WORK = "dynamic-road-data-sync-now"
    }
}
