/*
 * Binds the HTTP implementations as the singleton remote sources for dynamic road data and
 * community reports.
 */
package com.galreto.nextlimit.core.data.road

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RoadDataModule {
    @Binds
    @Singleton
    abstract fun bindDynamicRemoteSource(source: HttpDynamicRoadDataRemoteSource): DynamicRoadDataRemoteSource

    @Binds
    @Singleton
    abstract fun bindCommunityReportRemoteSource(source: HttpCommunityReportRemoteSource): CommunityReportRemoteSource
}
