/*
 * Supplies the process-wide objects of the driving runtime: one instance of each announcement
 * engine, the runtime store bound to its DataStore-backed class, a preferences DataStore in its
 * own file, and the coroutine scope that sessions run under. Every binding is a singleton, so all
 * injected users share these objects for the life of the process.
 */
package com.galreto.nextlimit.service.driving

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine
import com.galreto.nextlimit.core.domain.DispatcherProvider
import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine
import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine
import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine
import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object DrivingRuntimeModule {
    /**
     * File name of the session DataStore. Two active DataStores on the same file in one process
     * are not allowed, so this one is created only here, as a singleton.
     */
    private const val DRIVING_SESSION_FILE = "driving_session"

    @Provides
    @Singleton
    fun provideSpeedAnnouncementEngine(): SpeedAnnouncementEngine = SpeedAnnouncementEngine()

    @Provides
    @Singleton
    fun provideCurrentSpeedLimitAnnouncementEngine(): CurrentSpeedLimitAnnouncementEngine =
        CurrentSpeedLimitAnnouncementEngine()

    @Provides
    @Singleton
    fun provideOverspeedAnnouncementEngine(): OverspeedAnnouncementEngine = OverspeedAnnouncementEngine()

    @Provides
    @Singleton
    fun provideSafetyZoneAnnouncementEngine(): SafetyZoneAnnouncementEngine = SafetyZoneAnnouncementEngine()

    @Provides
    @Singleton
    fun provideReleaseAnnouncementEngine(): ReleaseAnnouncementEngine = ReleaseAnnouncementEngine()

    @Provides
    @Singleton
    fun provideRuntimeStore(store: DataStoreDrivingSessionRuntimeStore): DrivingSessionRuntimeStore = store

    @Provides
    @Singleton
    @DrivingSessionDataStore
    fun provideDrivingSessionDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(produceFile = { context.preferencesDataStoreFile(DRIVING_SESSION_FILE) })

    /** Lives as long as the process; sessions run in child jobs of it. */
    @Provides
    @Singleton
    fun provideDrivingCoordinatorScope(dispatcherProvider: DispatcherProvider): CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatcherProvider.default)
}
