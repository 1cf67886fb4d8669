/*
 * Builds a DrivingSessionUiInputs object from six dependencies: the drive session repository,
 * location source, speed limit provider, speech engine, runtime store and terminal store. The
 * factory stores a Provider for each one and resolves all six, in that order, on every get(). It
 * passes them by position to newInstance, which calls the constructor.
 * DrivingSessionUiStateAggregator_Factory takes a Provider of this type as its inputs, so objects
 * built here feed that aggregator.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.LocationSource;
import com.galreto.nextlimit.core.domain.SpeechEngine;
import com.galreto.nextlimit.core.domain.SpeedLimitProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DrivingSessionUiInputs_Factory implements Factory<DrivingSessionUiInputs> {
  private final Provider<DriveSessionRepository> repositoryProvider;

  private final Provider<LocationSource> locationSourceProvider;

  /**
   * The field holds a Provider<SpeedLimitProvider>; its get() gives the SpeedLimitProvider itself.
   */
  private final Provider<SpeedLimitProvider> speedLimitProvider;

  private final Provider<SpeechEngine> speechEngineProvider;

  private final Provider<DrivingSessionRuntimeStore> runtimeStoreProvider;

  private final Provider<DrivingSessionTerminalStore> terminalStoreProvider;

  /**
   * Stores Providers only. Resolution waits for get(), so constructing the factory creates none of
   * the six dependencies.
   */
  private DrivingSessionUiInputs_Factory(Provider<DriveSessionRepository> repositoryProvider,
      Provider<LocationSource> locationSourceProvider,
      Provider<SpeedLimitProvider> speedLimitProvider,
      Provider<SpeechEngine> speechEngineProvider,
      Provider<DrivingSessionRuntimeStore> runtimeStoreProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.speedLimitProvider = speedLimitProvider;
    this.speechEngineProvider = speechEngineProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
    this.terminalStoreProvider = terminalStoreProvider;
  }

  @Override
  public DrivingSessionUiInputs get() {
    // A new inputs object is built on every call; nothing here is cached.
    return newInstance(repositoryProvider.get(), locationSourceProvider.get(), speedLimitProvider.get(), speechEngineProvider.get(), runtimeStoreProvider.get(), terminalStoreProvider.get());
  }

  public static DrivingSessionUiInputs_Factory create(
      Provider<DriveSessionRepository> repositoryProvider,
      Provider<LocationSource> locationSourceProvider,
      Provider<SpeedLimitProvider> speedLimitProvider,
      Provider<SpeechEngine> speechEngineProvider,
      Provider<DrivingSessionRuntimeStore> runtimeStoreProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider) {
    return new DrivingSessionUiInputs_Factory(repositoryProvider, locationSourceProvider, speedLimitProvider, speechEngineProvider, runtimeStoreProvider, terminalStoreProvider);
  }

  /**
   * The arguments are passed by position, so their order here must match the
   * DrivingSessionUiInputs constructor.
   */
  public static DrivingSessionUiInputs newInstance(DriveSessionRepository repository,
      LocationSource locationSource, SpeedLimitProvider speedLimitProvider,
      SpeechEngine speechEngine, DrivingSessionRuntimeStore runtimeStore,
      DrivingSessionTerminalStore terminalStore) {
    return new DrivingSessionUiInputs(repository, locationSource, speedLimitProvider, speechEngine, runtimeStore, terminalStore);
  }
}
