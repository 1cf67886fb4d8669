/*
 * Maps one upload pass to a WorkManager result: success when pending reports uploaded, otherwise
 * retry or give up.
 */
package com.galreto.nextlimit.core.data.road

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class CommunityReportUploadWorker(
    context: Context,
    parameters: WorkerParameters,
    private val repository: FileCommunityReportRepository,
) : CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result = if (repository.uploadPending()) {
        Result.success()
    } else if (runAttemptCount < MAX_ATTEMPTS) {
        Result.retry()
    } else {
        Result.failure()
    }

    private companion object {
        const val MAX_ATTEMPTS = 5
    }
}
