/*
 * Builds a worker only when WorkManager asks, matching the requested class name against each
 * worker's fully qualified Java class name. Each branch calls get() only on the providers its
 * worker needs, so nothing else is created for that request. Each call returns a new worker
 * instance with the application context and the parameters WorkManager passes in.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.galreto.nextlimit.core.data.road.CommunityReportUploadWorker
import com.galreto.nextlimit.core.data.road.DefaultDynamicRoadDataSynchronizer
import com.galreto.nextlimit.core.data.road.DynamicRoadDataSyncWorker
import com.galreto.nextlimit.core.data.road.FileCommunityReportRepository
import com.galreto.nextlimit.core.data.road.FileDynamicRoadDataRepository
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import javax.inject.Inject
import javax.inject.Provider

/**
 * Creates every worker of the app with its dependencies. Providers keep the dependency graph from
 * being built before WorkManager asks for a worker. An unknown class name returns null, so
 * WorkManager falls back to its default factory.
 */
class NextLimitWorkerFactory @Inject constructor(
    private val offlineDatasetInstaller: Provider<OfflineDatasetInstaller>,
    private val offlineMapStateStore: Provider<OfflineMapStateStore>,
    private val offlineMapManager: Provider<WorkManagerOfflineMapManager>,
    private val userPreferencesRepository: Provider<UserPreferencesRepository>,
    private val dynamicRoadDataSynchronizer: Provider<DefaultDynamicRoadDataSynchronizer>,
    private val dynamicRoadDataSyncScheduler: Provider<WorkManagerDynamicRoadDataSyncScheduler>,
    private val dynamicRoadDataRepository: Provider<FileDynamicRoadDataRepository>,
    private val communityReportRepository: Provider<FileCommunityReportRepository>,
) : WorkerFactory() {
    /**
     * The name is compared with Class.name, so it has to match exactly the name WorkManager
     * recorded when the work was enqueued.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): ListenableWorker? = when (workerClassName) {
        // The download worker publishes status through the state store and tells the manager when
        // a region is installed.
        OfflineMapDownloadWorker::class.java.name -> OfflineMapDownloadWorker(
            appContext,
            workerParameters,
            offlineDatasetInstaller.get(),
            offlineMapStateStore.get(),
            offlineMapManager.get(),
        )
        // The update worker needs only the manager.
        OfflineMapUpdateWorker::class.java.name -> OfflineMapUpdateWorker(
            appContext,
            workerParameters,
            offlineMapManager.get(),
        )
        // Gets the synchronizer that fetches road data and the repository it is written to.
        DynamicRoadDataSyncWorker::class.java.name -> DynamicRoadDataSyncWorker(
            appContext,
            workerParameters,
            dynamicRoadDataSynchronizer.get(),
            dynamicRoadDataRepository.get(),
        )
        // The upload worker reads pending reports from the file repository.
        CommunityReportUploadWorker::class.java.name -> CommunityReportUploadWorker(
            appContext,
            workerParameters,
            communityReportRepository.get(),
        )
        else -> null
    }
}
