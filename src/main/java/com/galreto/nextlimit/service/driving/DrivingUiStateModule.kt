/*
 * Dagger module binding the DrivingSessionUiStateSource interface to the aggregator, so injecting
 * the interface yields one shared instance per singleton component.
 */
package com.galreto.nextlimit.service.driving

import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class DrivingUiStateModule {
    @Binds
    @Singleton
    abstract fun bindUiStateSource(
        aggregator: DrivingSessionUiStateAggregator,
    ): DrivingSessionUiStateSource
}
