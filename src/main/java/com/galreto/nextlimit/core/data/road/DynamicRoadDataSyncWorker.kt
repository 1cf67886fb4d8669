/*
 * Runs a sync for one region through DefaultDynamicRoadDataSynchronizer and reports the outcome to
 * WorkManager. The region comes from the input data, or otherwise from the bundle the repository
 * holds now.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.galreto.nextlimit.core.model.DynamicRoadDataBundle

/**
 * Syncs the region named in the input data or, for the periodic sync, the region of the bundle
 * currently held; with neither there is nothing to sync.
 */
class DynamicRoadDataSyncWorker(
    context: Context,
    parameters: WorkerParameters,
    private val synchronizer: DefaultDynamicRoadDataSynchronizer,
    private val repository: FileDynamicRoadDataRepository,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        // The periodic request carries no input data, so it falls back to the held bundle. With no
        // region at all, the run counts as a success.
        val regionId = inputData.getString(KEY_REGION_ID)
            ?: repository.current.value.takeIf { it != DynamicRoadDataBundle.EMPTY }?.regionId
            ?: return Result.success()
        // runAttemptCount starts at 0, so failures at counts 0 to 4 retry and a failure at count 5
        // ends the work with failure, after six runs.
        return if (synchronizer.synchronize(regionId).isSuccess) {
            Result.success()
        } else if (runAttemptCount < MAX_ATTEMPTS) {
            Result.retry()
        } else {
            Result.failure()
        }
    }

    companion object {
        /**
         * The input data key that syncNow uses to pass the region id.
         */
        const val KEY_REGION_ID = "regionId"
        private const val MAX_ATTEMPTS = 5
    }
}
