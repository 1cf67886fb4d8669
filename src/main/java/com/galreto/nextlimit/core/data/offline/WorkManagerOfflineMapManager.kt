/*
 * Drives a region's lifecycle by writing statuses to OfflineMapStateStore and enqueuing
 * OfflineMapDownloadWorker requests; catalog and statuses come straight from their repositories.
 * enqueue marks a region QUEUED before its work is submitted. pause, cancel and delete first
 * cancel the region's unique work and only then change files or status. checkForUpdates joins
 * refreshCatalog to automatic downloads, and onRegionInstalled hands the region over to the
 * dynamic road data scheduler.
 */
package com.galreto.nextlimit.core.data.offline

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.domain.UserPreferencesRepository
import com.galreto.nextlimit.core.model.OfflineCatalog
import com.galreto.nextlimit.core.model.OfflineMapLifecycle
import com.galreto.nextlimit.core.model.OfflineMapStatus
import com.galreto.nextlimit.core.model.OfflinePackage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Offline regions through WorkManager: each download runs as unique work named after its region,
 * so pause and cancel stop it and resume starts it again from the partial download.
 */
@Singleton
class WorkManagerOfflineMapManager @Inject constructor(
    private val workManager: WorkManager,
    private val catalogRepository: OfflineCatalogRepository,
    private val stateStore: OfflineMapStateStore,
    private val installer: OfflineDatasetInstaller,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val dynamicRoadDataSyncScheduler: WorkManagerDynamicRoadDataSyncScheduler,
) : OfflineMapManager {
    override val catalog: StateFlow<OfflineCatalog> = catalogRepository.catalog
    override val statuses: StateFlow<Map<String, OfflineMapStatus>> = stateStore.statuses

    /**
     * Fetches the catalog and marks installed regions that have a newer release.
     */
    override suspend fun refreshCatalog() {
        // When two packages share an id, associateBy keeps the later one.
        val packages = catalogRepository.refresh().packages.associateBy { it.id }
        // For example, region r installed with release A while the catalog now lists release B
        // becomes UPDATE_AVAILABLE. A region missing from the catalog gives null, fails the ==
        // true check and stays INSTALLED.
        stateStore.statuses.value.values
            .filter { it.lifecycle == OfflineMapLifecycle.INSTALLED }
            .filter { status -> packages[status.regionId]?.let { it.releaseId != status.installedVersion } == true }
            .forEach { status -> stateStore.update(status.regionId) { it.copy(lifecycle = OfflineMapLifecycle.UPDATE_AVAILABLE) } }
    }

    /**
     * A download started by the user needs only some network connection, whatever the automatic
     * update policy is.
     */
    override suspend fun download(regionId: String) = enqueue(regionId, NetworkType.CONNECTED)

    override suspend fun pause(regionId: String) {
        // The work is cancelled before PAUSED is written, so the status changes only after the
        // download has been told to stop.
        workManager.cancelUniqueWork(workName(regionId))
        stateStore.update(regionId) { it.copy(lifecycle = OfflineMapLifecycle.PAUSED) }
    }

    /**
     * Resume runs the same enqueue as download, and REPLACE puts the new request in place of any
     * leftover work.
     */
    override suspend fun resume(regionId: String) = enqueue(regionId, NetworkType.CONNECTED)

    /**
     * Stops the download and drops what was downloaded; an installed release stays installed.
     */
    override suspend fun cancel(regionId: String) {
        workManager.cancelUniqueWork(workName(regionId))
        installer.discardDownload(regionId)
        // Read after the partial download has been discarded. This decides whether the region
        // disappears or falls back to its installed release.
        val installedVersion = stateStore.status(regionId).installedVersion
        if (installedVersion == null) {
            stateStore.remove(regionId)
        } else {
            // The status is built fresh rather than copied, so no download progress or error from
            // the old status is carried over.
            stateStore.update(regionId) { OfflineMapStatus(regionId, installedVersion, OfflineMapLifecycle.INSTALLED) }
        }
    }

    override suspend fun delete(regionId: String) {
        workManager.cancelUniqueWork(workName(regionId))
        // Unlike cancel, delete also removes an installed release, and then the region's status
        // entry.
        installer.uninstall(regionId)
        stateStore.remove(regionId)
    }

    /**
     * Called by the download worker once the region is active: its dynamic road data comes next.
     */
    fun onRegionInstalled(regionId: String) {
        // An immediate sync for this region, then the shared periodic sync. Both return without
        // effect when no road-data server is configured.
        dynamicRoadDataSyncScheduler.syncNow(regionId)
        dynamicRoadDataSyncScheduler.schedulePeriodicSync()
    }

    /**
     * The periodic update check: with automatic updates on, each region with a newer release is
     * downloaded on the networks the update policy allows.
     */
    suspend fun checkForUpdates() {
        // The catalog is refreshed first so the UPDATE_AVAILABLE marks read below are current; a
        // failure here stops the check before preferences are read.
        refreshCatalog()
        // first() takes the preferences once, as they are at this moment.
        val preferences = userPreferencesRepository.preferences.first()
        if (!preferences.offlineAutomaticUpdatesEnabled) return
        // The statuses are read again after the refresh. Regions marked in earlier runs but not
        // yet downloaded are enqueued too.
        stateStore.statuses.value.values
            .filter { it.lifecycle == OfflineMapLifecycle.UPDATE_AVAILABLE }
            .forEach { enqueue(it.regionId, preferences.offlineUpdateNetworkPolicy.constraints().requiredNetworkType) }
    }

    private suspend fun enqueue(regionId: String, networkType: NetworkType) {
        // first throws NoSuchElementException when the cached catalog lacks the region, before its
        // status is touched.
        val offlinePackage: OfflinePackage = catalogRepository.cached().packages.first { it.id == regionId }
        // The old error is cleared so a new attempt does not keep showing the last failure.
        stateStore.update(regionId) { it.copy(lifecycle = OfflineMapLifecycle.QUEUED, error = null) }
        val request = OneTimeWorkRequest.Builder(OfflineMapDownloadWorker::class.java)
            .setInputData(OfflineMapDownloadWorker.inputData(offlinePackage))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(networkType).build())
            .build()
        // REPLACE cancels any pending or running download with this name, so a region never has
        // two downloads at once.
        workManager.enqueueUniqueWork(workName(regionId), ExistingWorkPolicy.REPLACE, request)
    }

    /**
     * enqueue and every cancel use this one name, so a cancel reaches exactly the region's own
     * download.
     */
    private fun workName(regionId: String) = "offline-map-$regionId"
}
