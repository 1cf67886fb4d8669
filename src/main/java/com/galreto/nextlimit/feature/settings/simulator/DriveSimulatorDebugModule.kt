/*
 * Hilt module that gives each ViewModel scope a freshly constructed SpeedAnnouncementEngine for
 * the drive simulator.
 */
package com.galreto.nextlimit.feature.settings.simulator

import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
object DriveSimulatorDebugModule {
    @Provides
    fun provideSimulatorAnnouncementEngine(): SpeedAnnouncementEngine = SpeedAnnouncementEngine()
}
