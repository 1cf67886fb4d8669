/*
 * Supplies the app-wide singletons of the data layer. These are a wall clock, the drive session
 * repository, the community reporting service built from the offline driving assistant and the
 * file report repository, and the two data endpoints.
 */
package com.galreto.nextlimit.core.data.di

import com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint
import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.data.road.FileCommunityReportRepository
import com.galreto.nextlimit.core.data.road.RoadDataEndpoint
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.CommunityReportingService
import com.galreto.nextlimit.core.domain.DefaultCommunityReportingService
import com.galreto.nextlimit.core.domain.DriveSessionRepository
import com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.time.Instant
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object CoreDataModule {
    @Provides
    @Singleton
    fun provideClock(): Clock = Clock { Instant.now() }

    @Provides
    @Singleton
    fun provideDriveSessionRepository(): DriveSessionRepository = DefaultDriveSessionRepository()

    @Provides
    @Singleton
    fun provideCommunityReportingService(
        drivingAssistService: OfflineDrivingAssistService,
        repository: FileCommunityReportRepository,
    ): CommunityReportingService = DefaultCommunityReportingService(drivingAssistService, repository)

    @Provides
    @Singleton
    fun provideRoadDataEndpoint(): RoadDataEndpoint = RoadDataEndpoint.fromSystemProperties()

    @Provides
    @Singleton
    fun provideOfflineDataEndpoint(): OfflineDataEndpoint = OfflineDataEndpoint.fromSystemProperties()
}
