/*
 * Creates SettingsVoiceTestRunner instances from five providers: speech engine, audio focus
 * controller, drive session repository, user preferences repository and clock. create() wraps the
 * providers in a new factory. Each get() resolves them in constructor order and hands the results
 * to newInstance(), which is the only place that calls the constructor. The dependency list is
 * identical to the SettingsViewModel factory's, so constructor changes to either class must be
 * made separately in each factory.
 */
package com.galreto.nextlimit.feature.settings;

import com.galreto.nextlimit.core.domain.AudioFocusController;
import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.SpeechEngine;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsVoiceTestRunner_Factory implements Factory<SettingsVoiceTestRunner> {
  /**
   * Kept unresolved, so a dependency is looked up only when a runner is actually requested.
   */
  private final Provider<SpeechEngine> speechEngineProvider;

  private final Provider<AudioFocusController> audioFocusControllerProvider;

  private final Provider<DriveSessionRepository> driveSessionRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Private, so all construction goes through create().
   */
  private SettingsVoiceTestRunner_Factory(Provider<SpeechEngine> speechEngineProvider,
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
  public SettingsVoiceTestRunner get() {
    // Each call builds a new runner and asks every provider again. The order of arguments must
    // match both the newInstance() parameters and the runner's constructor.
    return newInstance(speechEngineProvider.get(), audioFocusControllerProvider.get(), driveSessionRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), clockProvider.get());
  }

  public static SettingsVoiceTestRunner_Factory create(
      Provider<SpeechEngine> speechEngineProvider,
      Provider<AudioFocusController> audioFocusControllerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<Clock> clockProvider) {
    return new SettingsVoiceTestRunner_Factory(speechEngineProvider, audioFocusControllerProvider, driveSessionRepositoryProvider, userPreferencesRepositoryProvider, clockProvider);
  }

  /**
   * Lets callers that hold ready dependencies build a runner directly, without any providers.
   */
  public static SettingsVoiceTestRunner newInstance(SpeechEngine speechEngine,
      AudioFocusController audioFocusController, DriveSessionRepository driveSessionRepository,
      UserPreferencesRepository userPreferencesRepository, Clock clock) {
    return new SettingsVoiceTestRunner(speechEngine, audioFocusController, driveSessionRepository, userPreferencesRepository, clock);
  }
}
