/*
 * Builds the horizon analyzer for the graph from six providers held by the factory. get() resolves
 * every provider when it is called and passes the values, in the module method's parameter order,
 * to provideHorizonAnalyzer(), which calls the module and rejects a null result. The constructor
 * is private, so create() is the only way to get a factory; unlike the stateless factories, each
 * call makes a new one bound to the providers it is given.
 */
package com.galreto.nextlimit.provider.osm;

import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.DynamicRoadDataSource;
import com.galreto.nextlimit.core.model.DrivingAssistConfiguration;
import com.galreto.nextlimit.provider.osm.confidence.DrivingConfidenceCalculator;
import com.galreto.nextlimit.provider.osm.horizon.HorizonAnalyzer;
import com.galreto.nextlimit.provider.osm.rules.SpeedLimitResolver;
import com.galreto.nextlimit.provider.osm.storage.AndroidRoadSegmentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class OsmProviderModule_Companion_ProvideHorizonAnalyzerFactory implements Factory<HorizonAnalyzer> {
  /**
   * Providers are stored instead of their values, so each dependency is looked up only when get()
   * runs.
   */
  private final Provider<AndroidRoadSegmentStore> storeProvider;

  private final Provider<SpeedLimitResolver> resolverProvider;

  private final Provider<DrivingConfidenceCalculator> confidenceCalculatorProvider;

  private final Provider<DrivingAssistConfiguration> configurationProvider;

  private final Provider<DynamicRoadDataSource> dynamicRoadDataSourceProvider;

  private final Provider<Clock> clockProvider;

  private OsmProviderModule_Companion_ProvideHorizonAnalyzerFactory(
      Provider<AndroidRoadSegmentStore> storeProvider,
      Provider<SpeedLimitResolver> resolverProvider,
      Provider<DrivingConfidenceCalculator> confidenceCalculatorProvider,
      Provider<DrivingAssistConfiguration> configurationProvider,
      Provider<DynamicRoadDataSource> dynamicRoadDataSourceProvider,
      Provider<Clock> clockProvider) {
    this.storeProvider = storeProvider;
    this.resolverProvider = resolverProvider;
    this.confidenceCalculatorProvider = confidenceCalculatorProvider;
    this.configurationProvider = configurationProvider;
    this.dynamicRoadDataSourceProvider = dynamicRoadDataSourceProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public HorizonAnalyzer get() {
    // Every get() asks every provider again and calls the module again; whether the same analyzer
    // comes back is decided by the graph's singleton scoping, not by this factory.
    return provideHorizonAnalyzer(storeProvider.get(), resolverProvider.get(), confidenceCalculatorProvider.get(), configurationProvider.get(), dynamicRoadDataSourceProvider.get(), clockProvider.get());
  }

  public static OsmProviderModule_Companion_ProvideHorizonAnalyzerFactory create(
      Provider<AndroidRoadSegmentStore> storeProvider,
      Provider<SpeedLimitResolver> resolverProvider,
      Provider<DrivingConfidenceCalculator> confidenceCalculatorProvider,
      Provider<DrivingAssistConfiguration> configurationProvider,
      Provider<DynamicRoadDataSource> dynamicRoadDataSourceProvider,
      Provider<Clock> clockProvider) {
    return new OsmProviderModule_Companion_ProvideHorizonAnalyzerFactory(storeProvider, resolverProvider, confidenceCalculatorProvider, configurationProvider, dynamicRoadDataSourceProvider, clockProvider);
  }

  /**
   * Lets callers that already hold the six values build the analyzer without providers; the
   * arguments must come in the module's order: store, resolver, confidence calculator,
   * configuration, dynamic data source, clock.
   */
  public static HorizonAnalyzer provideHorizonAnalyzer(AndroidRoadSegmentStore store,
      SpeedLimitResolver resolver, DrivingConfidenceCalculator confidenceCalculator,
      DrivingAssistConfiguration configuration, DynamicRoadDataSource dynamicRoadDataSource,
      Clock clock) {
    // A null from the module method throws here instead of reaching the graph.
    return Preconditions.checkNotNullFromProvides(OsmProviderModule.Companion.provideHorizonAnalyzer(store, resolver, confidenceCalculator, configuration, dynamicRoadDataSource, clock));
  }
}
