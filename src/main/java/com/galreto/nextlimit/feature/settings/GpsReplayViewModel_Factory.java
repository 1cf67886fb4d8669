/*
 * Constructs GpsReplayViewModel for Dagger from eight dependencies, each held behind its own
 * provider. The constructor is private, so create() is the only way to get a factory. get()
 * resolves all eight providers and passes the results to newInstance(), which makes the single
 * constructor call. newInstance() can also be called directly when the objects are already at
 * hand. The eight parameter types all differ, so any mismatch with the GpsReplayViewModel
 * constructor order shows up as a compile error rather than a wrong wiring.
 */
package com.galreto.nextlimit.feature.settings;

import com.galreto.nextlimit.core.domain.AudioFocusController;
import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource;
import com.galreto.nextlimit.core.domain.GpsReplayController;
import com.galreto.nextlimit.core.domain.OfflineMapManager;
import com.galreto.nextlimit.core.domain.SpeechEngine;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GpsReplayViewModel_Factory implements Factory<GpsReplayViewModel> {
  /**
   * Supplies the GpsReplayController, which the constructor receives as its first parameter under
   * the plain name controller.
   */
  private final Provider<GpsReplayController> controllerProvider;

  private final Provider<OfflineMapManager> offlineMapManagerProvider;

  private final Provider<DrivingSessionUiStateSource> drivingSessionUiStateSourceProvider;

  private final Provider<SpeechEngine> speechEngineProvider;

  private final Provider<AudioFocusController> audioFocusControllerProvider;

  private final Provider<DriveSessionRepository> driveSessionRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Last in every parameter list, matching the clock's final position in the GpsReplayViewModel
   * constructor.
   */
  private final Provider<Clock> clockProvider;

  /**
   * Only keeps references. None of the eight providers is called until get() runs, so creating the
   * factory has no side effects on those dependencies.
   */
  private GpsReplayViewModel_Factory(Provider<GpsReplayController> controllerProvider,
      Provider<OfflineMapManager> offlineMapManagerProvider,
      Provider<DrivingSessionUiStateSource> drivingSessionUiStateSourceProvider,
      Provider<SpeechEngine> speechEngineProvider,
      Provider<AudioFocusController> audioFocusControllerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<Clock> clockProvider) {
    this.controllerProvider = controllerProvider;
    this.offlineMapManagerProvider = offlineMapManagerProvider;
    this.drivingSessionUiStateSourceProvider = drivingSessionUiStateSourceProvider;
    this.speechEngineProvider = speechEngineProvider;
    this.audioFocusControllerProvider = audioFocusControllerProvider;
    this.driveSessionRepositoryProvider = driveSessionRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public GpsReplayViewModel get() {
    // Each call re-invokes all eight providers, in constructor order, and returns a new
    // GpsReplayViewModel. An exception from any provider stops construction and leaves get()
    // unchanged. Whether, for example, the same SpeechEngine is reused across calls depends on how
    // its provider is scoped.
    return newInstance(controllerProvider.get(), offlineMapManagerProvider.get(), drivingSessionUiStateSourceProvider.get(), speechEngineProvider.get(), audioFocusControllerProvider.get(), driveSessionRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), clockProvider.get());
  }

  /**
   * Mirrors the private constructor's parameters one for one and builds a new factory on every
   * call.
   */
  public static GpsReplayViewModel_Factory create(
      Provider<GpsReplayController> controllerProvider,
      Provider<OfflineMapManager> offlineMapManagerProvider,
      Provider<DrivingSessionUiStateSource> drivingSessionUiStateSourceProvider,
      Provider<SpeechEngine> speechEngineProvider,
      Provider<AudioFocusController> audioFocusControllerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<Clock> clockProvider) {
    return new GpsReplayViewModel_Factory(controllerProvider, offlineMapManagerProvider, drivingSessionUiStateSourceProvider, speechEngineProvider, audioFocusControllerProvider, driveSessionRepositoryProvider, userPreferencesRepositoryProvider, clockProvider);
  }

  /**
   * Lets a caller that already holds the eight dependencies build the ViewModel without providers.
   */
  public static GpsReplayViewModel newInstance(GpsReplayController controller,
      OfflineMapManager offlineMapManager,
      DrivingSessionUiStateSource drivingSessionUiStateSource, SpeechEngine speechEngine,
      AudioFocusController audioFocusController, DriveSessionRepository driveSessionRepository,
      UserPreferencesRepository userPreferencesRepository, Clock clock) {
    return new GpsReplayViewModel(controller, offlineMapManager, drivingSessionUiStateSource, speechEngine, audioFocusController, driveSessionRepository, userPreferencesRepository, clock);
  }
}
