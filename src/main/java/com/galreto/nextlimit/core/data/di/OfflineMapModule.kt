/*
 * Binds the offline map interfaces to their WorkManager and PBF implementations, and supplies the
 * app's WorkManager. The importer binding is a singleton; the manager and scheduler bindings add
 * no scope here.
 */
package com.galreto.nextlimit.core.data.di

import android.content.Context
import androidx.work.WorkManager
import com.galreto.nextlimit.core.data.offline.WorkManagerOfflineMapManager
import com.galreto.nextlimit.core.data.offline.WorkManagerOfflineUpdateScheduler
import com.galreto.nextlimit.core.domain.OfflineDatasetImporter
import com.galreto.nextlimit.core.domain.OfflineMapManager
import com.galreto.nextlimit.core.domain.OfflineUpdateScheduler
import com.galreto.nextlimit.provider.osm.storage.PbfOfflineDatasetImporter
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class OfflineMapModule {
    @Binds
    @Singleton
    abstract fun bindOfflineDatasetImporter(importer: PbfOfflineDatasetImporter): OfflineDatasetImporter

    /**
     * This binding has no scope, so whether injections share one manager depends on the scope
     * declared on WorkManagerOfflineMapManager itself.
     */
    @Binds
    abstract fun bindOfflineMapManager(manager: WorkManagerOfflineMapManager): OfflineMapManager

    /**
     * As with the manager, sharing follows whatever scope WorkManagerOfflineUpdateScheduler
     * declares.
     */
    @Binds
    abstract fun bindOfflineUpdateScheduler(scheduler: WorkManagerOfflineUpdateScheduler): OfflineUpdateScheduler

    companion object {
        /**
         * The app configures WorkManager with NextLimitWorkerFactory, so getInstance initializes it
         * on demand from the application's Configuration.Provider.
         */
        @Provides
        @Singleton
        fun provideWorkManager(@ApplicationContext context: Context): WorkManager = WorkManager.getInstance(context)
    }
}
