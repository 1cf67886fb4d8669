/*
 * Application class whose base injects the worker factory and the sync scheduler before its own
 * onCreate body runs.
 */
package com.galreto.nextlimit

import androidx.work.Configuration
import com.galreto.nextlimit.core.data.offline.NextLimitWorkerFactory
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * Builds the Hilt singleton component, gives WorkManager the app's worker factory (the default
 * initializer is removed in the manifest) and schedules the dynamic road-data sync.
 */
@HiltAndroidApp
class NextLimitApplication : Hilt_NextLimitApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: NextLimitWorkerFactory

    @Inject
    lateinit var dynamicRoadDataSyncScheduler: WorkManagerDynamicRoadDataSyncScheduler

    /**
     * Built anew on each read from the injected factory, so nothing may read it before injection,
     * or the lateinit access throws.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // Must come first: super.onCreate injects dynamicRoadDataSyncScheduler, which the next
        // line reads.
        super.onCreate()
        dynamicRoadDataSyncScheduler.schedulePeriodicSync()
    }
}
