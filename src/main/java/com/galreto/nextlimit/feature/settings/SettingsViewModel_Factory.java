/*
 * Builds SettingsViewModel objects by holding one Provider for each of the five constructor
 * dependencies and resolving them only when a view model is requested. create() takes the
 * providers and returns a new factory. get() pulls a value from every provider and passes them to
 * newInstance(), which is the only place that calls the constructor. The factory keeps no state
 * besides these providers, so whether each call gets fresh or shared dependencies depends on how
 * each provider is bound.
 */
package com.galreto.nextlimit.feature.settings;

import com.galreto.nextlimit.core.domain.AudioFocusController;
import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.SpeechEngine;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Providers are stored instead of resolved values, so nothing is looked up until get() runs.
   */
  private final Provider<SpeechEngine> speechEngineProvider;

  private final Provider<AudioFocusController> audioFocusControllerProvider;

  private final Provider<DriveSessionRepository> driveSessionRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Private, so create() is the only way to obtain a factory.
   */
  private SettingsViewModel_Factory(Provider<SpeechEngine> speechEngineProvider,
      Provider<AudioFocusController> audioFocusControllerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<Clock> clockProvider) {
    this.speechEngineProvider = speechEngineProvider;
    this.audioFocusControllerProvider = audioFocusControllerProvider;
    this.driveSessionRepositoryProvider = driveSessionRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Every call resolves all five providers again. The argument order must match the
    // SettingsViewModel constructor, so a change to that constructor has to be mirrored here, in
    // create() and in newInstance().
    return newInstance(speechEngineProvider.get(), audioFocusControllerProvider.get(), driveSessionRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), clockProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SpeechEngine> speechEngineProvider,
      Provider<AudioFocusController> audioFocusControllerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<Clock> clockProvider) {
    return new SettingsViewModel_Factory(speechEngineProvider, audioFocusControllerProvider, driveSessionRepositoryProvider, userPreferencesRepositoryProvider, clockProvider);
  }

  /**
   * Static, so code that already holds concrete dependencies can build the view model without
   * wrapping them in providers.
   */
  public static SettingsViewModel newInstance(SpeechEngine speechEngine,
      AudioFocusController audioFocusController, DriveSessionRepository driveSessionRepository,
      UserPreferencesRepository userPreferencesRepository, Clock clock) {
    return new SettingsViewModel(speechEngine, audioFocusController, driveSessionRepository, userPreferencesRepository, clock);
  }
}
