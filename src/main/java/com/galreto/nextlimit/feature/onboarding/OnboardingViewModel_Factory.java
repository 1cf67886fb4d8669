/*
 * Builds OnboardingViewModel objects for Dagger by taking one of each of its five dependencies
 * from stored providers and passing them to the constructor. Because the constructor is private,
 * create() is the only way to get a factory. get() resolves the providers on each call and hands
 * the results to newInstance(), which holds the single constructor call. The only state is the
 * five final provider references, which are set once.
 */
package com.galreto.nextlimit.feature.onboarding;

import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.OfflineMapManager;
import com.galreto.nextlimit.core.domain.PermissionManager;
import com.galreto.nextlimit.core.domain.SpeechEngine;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<SpeechEngine> speechEngineProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<OfflineMapManager> offlineMapManagerProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Private, so factories come only from create(). The providers are kept unresolved, which means
   * no dependency is built until get() runs.
   */
  private OnboardingViewModel_Factory(Provider<PermissionManager> permissionManagerProvider,
      Provider<SpeechEngine> speechEngineProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<OfflineMapManager> offlineMapManagerProvider, Provider<Clock> clockProvider) {
    this.permissionManagerProvider = permissionManagerProvider;
    this.speechEngineProvider = speechEngineProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.offlineMapManagerProvider = offlineMapManagerProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Each call asks every provider again, in the constructor's parameter order, so each call
    // returns a new ViewModel. Whether the five dependencies are shared between calls depends on
    // how those providers are scoped.
    return newInstance(permissionManagerProvider.get(), speechEngineProvider.get(), userPreferencesRepositoryProvider.get(), offlineMapManagerProvider.get(), clockProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<PermissionManager> permissionManagerProvider,
      Provider<SpeechEngine> speechEngineProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<OfflineMapManager> offlineMapManagerProvider, Provider<Clock> clockProvider) {
    return new OnboardingViewModel_Factory(permissionManagerProvider, speechEngineProvider, userPreferencesRepositoryProvider, offlineMapManagerProvider, clockProvider);
  }

  /**
   * Static and provider-free, so a caller that already holds the five objects can build the
   * ViewModel without a factory.
   */
  public static OnboardingViewModel newInstance(PermissionManager permissionManager,
      SpeechEngine speechEngine, UserPreferencesRepository userPreferencesRepository,
      OfflineMapManager offlineMapManager, Clock clock) {
    return new OnboardingViewModel(permissionManager, speechEngine, userPreferencesRepository, offlineMapManager, clock);
  }
}
