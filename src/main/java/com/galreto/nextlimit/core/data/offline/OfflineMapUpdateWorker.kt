/*
 * Runs WorkManagerOfflineMapManager.checkForUpdates in the background. An IOException asks
 * WorkManager to retry with its backoff, and any other exception propagates out of doWork.
 */
package com.galreto.nextlimit.core.data.offline

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.IOException

/**
 * The periodic update check: refreshes the catalog, marks regions with a newer release, and
 * downloads them when automatic updates are on.
 */
class OfflineMapUpdateWorker(
    context: Context,
    parameters: WorkerParameters,
    private val offlineMapManager: WorkManagerOfflineMapManager,
) : CoroutineWorker(context, parameters) {
    /**
     * Success means the check finished, whether or not any update was enqueued.
     */
    override suspend fun doWork(): Result = try {
        offlineMapManager.checkForUpdates()
        Result.success()
    } catch (failure: IOException) {
        Result.retry()
    }
}
