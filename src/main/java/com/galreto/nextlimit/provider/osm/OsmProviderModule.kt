/*
 * Registers the offline provider's parts in Hilt's singleton component. The logcat logger is bound
 * to the debug-logger interface, and the companion provides one advisor, one default configuration
 * and one horizon analyzer. All are singletons, so the configuration the analyzer receives and the
 * one injected into the service are the same instance.
 */
package com.galreto.nextlimit.provider.osm

import com.galreto.nextlimit.core.domain.Clock
import com.galreto.nextlimit.core.domain.DecelerationAdvisor
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator
import com.galreto.nextlimit.provider.osm.debug.AndroidOsmDebugLogger
import com.galreto.nextlimit.provider.osm.debug.SpeedLimitDebugLogger
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal abstract class OsmProviderModule {
    /**
     * Any request for SpeedLimitDebugLogger receives the single AndroidOsmDebugLogger.
     */
    @Binds
    @Singleton
    abstract fun bindDebugLogger(logger: AndroidOsmDebugLogger): SpeedLimitDebugLogger

    companion object {
        @Provides
        @Singleton
        fun provideDecelerationAdvisor(): DecelerationAdvisor = DecelerationAdvisor()

        @Provides
        @Singleton
        fun provideDrivingAssistConfiguration(): DrivingAssistConfiguration = DrivingAssistConfiguration()

        /**
         * The analyzer is built by hand from six dependencies taken from the graph, so a change to
         * its constructor needs a change here too.
         */
        @Provides
        @Singleton
        fun provideHorizonAnalyzer(
            store: AndroidRoadSegmentStore,
            resolver: SpeedLimitResolver,
            confidenceCalculator: DrivingConfidenceCalculator,
            configuration: DrivingAssistConfiguration,
            dynamicRoadDataSource: DynamicRoadDataSource,
            clock: Clock,
        ): HorizonAnalyzer = HorizonAnalyzer(store, resolver, confidenceCalculator, configuration, dynamicRoadDataSource, clock)
    }
}
