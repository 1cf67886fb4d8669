/*
 * Keeps at most one periodic OfflineMapUpdateWorker job, under a fixed unique name. Turning the
 * feature off cancels that job, and turning it on enqueues or updates it with the network
 * constraints of the chosen policy.
 */
package com.galreto.nextlimit.core.data.offline

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.galreto.nextlimit.core.domain.OfflineUpdateScheduler
import com.galreto.nextlimit.core.model.OfflineUpdateNetworkPolicy
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Runs OfflineMapUpdateWorker once a day on the networks the policy allows.
 */
@Singleton
class WorkManagerOfflineUpdateScheduler @Inject constructor(
    private val workManager: WorkManager,
) : OfflineUpdateScheduler {
    override fun schedule(enabled: Boolean, networkPolicy: OfflineUpdateNetworkPolicy) {
        if (!enabled) {
            workManager.cancelUniqueWork(UPDATE_CHECK_WORK)
            return
        }
        val request = PeriodicWorkRequest.Builder(OfflineMapUpdateWorker::class.java, UPDATE_INTERVAL_HOURS, TimeUnit.HOURS)
            .setConstraints(networkPolicy.constraints())
            .build()
        // UPDATE changes the existing unique work in place, so a new network policy does not add a
        // second periodic job.
        workManager.enqueueUniquePeriodicWork(UPDATE_CHECK_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    private companion object {
        const val UPDATE_INTERVAL_HOURS = 24L
        const val UPDATE_CHECK_WORK = "offline-map-update-check"
    }
}

internal fun OfflineUpdateNetworkPolicy.constraints(): Constraints = Constraints.Builder()
    .setRequiredNetworkType(
        when (this) {
            // UNMETERED accepts any network the system reports as unmetered; WIFI_AND_MOBILE
            // accepts any connection.
            OfflineUpdateNetworkPolicy.WIFI_ONLY -> NetworkType.UNMETERED
            OfflineUpdateNetworkPolicy.WIFI_AND_MOBILE -> NetworkType.CONNECTED
        },
    )
    .build()
