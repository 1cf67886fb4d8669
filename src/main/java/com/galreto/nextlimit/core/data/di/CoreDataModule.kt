package com.galreto.nextlimit.core.data.di

import com.galreto.nextlimit.core.data.repository.DefaultDriveSessionRepository
import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DriveSessionRepository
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
}
