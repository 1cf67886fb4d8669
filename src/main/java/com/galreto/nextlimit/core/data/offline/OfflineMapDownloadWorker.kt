/*
 * Runs one region installation as WorkManager work, rebuilding the OfflinePackage from the input
 * data written by inputData(). While the worker runs, every status transform from the installer
 * goes to the state store; once it is stopped, the transforms are dropped and the store is not
 * saved. On success the manager is told that the region is installed.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.galreto.nextlimit.core.model.OfflinePackage

/**
 * Downloads, validates, imports and activates the region package named in its input data. A
 * stopped worker (pause, cancel) no longer writes the region's status: the manager does.
 */
class OfflineMapDownloadWorker(
    context: Context,
    parameters: WorkerParameters,
    private val installer: OfflineDatasetInstaller,
    private val stateStore: OfflineMapStateStore,
    private val offlineMapManager: WorkManagerOfflineMapManager,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        val offlinePackage = inputData.toOfflinePackage()
        // The isStopped check runs for each report, so a worker paused or cancelled mid-download
        // stops overwriting the status that the manager sets.
        val installed = installer.install(offlinePackage) { transform ->
            if (!isStopped) stateStore.publish(offlinePackage.id, transform)
        }
        // Persists the status published during this run, whether the install succeeded or failed.
        if (!isStopped) stateStore.save()
        // A failed install ends as failure, not retry; its status already holds the reason.
        if (!installed) return Result.failure()
        offlineMapManager.onRegionInstalled(offlinePackage.id)
        return Result.success()
    }

    companion object {
        private const val KEY_ID = "id"
        private const val KEY_NAME = "name"
        private const val KEY_COUNTRIES = "iso3166_1"
        private const val KEY_RELEASE = "releaseId"
        private const val KEY_SIZE = "size"
        private const val KEY_SHA256 = "sha256"

        /**
         * sha256 may be null, and then the key carries no value, so getString returns null and
         * only the size is checked.
         */
        fun inputData(offlinePackage: OfflinePackage): Data = workDataOf(
            KEY_ID to offlinePackage.id,
            KEY_NAME to offlinePackage.name,
            KEY_COUNTRIES to offlinePackage.iso3166_1.toTypedArray(),
            KEY_RELEASE to offlinePackage.releaseId,
            KEY_SIZE to offlinePackage.size,
            KEY_SHA256 to offlinePackage.sha256,
        )

        /**
         * id and releaseId are required and throw NullPointerException when missing; a missing
         * name becomes empty and a missing size 0.
         */
        private fun Data.toOfflinePackage() = OfflinePackage(
            id = getString(KEY_ID)!!,
            name = getString(KEY_NAME).orEmpty(),
            iso3166_1 = getStringArray(KEY_COUNTRIES).orEmpty().toList(),
            releaseId = getString(KEY_RELEASE)!!,
            size = getLong(KEY_SIZE, 0L),
            sha256 = getString(KEY_SHA256),
        )
    }
}
