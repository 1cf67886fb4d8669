/*
 * Creates DrivingViewModel instances for dependency injection. create wraps four providers in a
 * factory, get() asks each provider for a value on every call and passes them to newInstance, and
 * newInstance calls the constructor directly. Code that already holds the four dependencies can
 * call newInstance and skip the providers.
 */
package com.galreto.nextlimit.feature.driving;

import com.galreto.nextlimit.core.domain.CommunityReportingService;
import com.galreto.nextlimit.core.domain.DrivingAssistService;
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a DrivingViewModel from its four providers. Each get() call constructs a new view model.
 */
public final class DrivingViewModel_Factory implements Factory<DrivingViewModel> {
  /**
   * Providers are kept instead of values, so each get() resolves its dependencies again.
   */
  private final Provider<DrivingSessionUiStateSource> drivingSessionUiStateSourceProvider;

  private final Provider<DrivingAssistService> drivingAssistServiceProvider;

  private final Provider<CommunityReportingService> communityReportingServiceProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Private, so factories come only from create.
   */
  private DrivingViewModel_Factory(
      Provider<DrivingSessionUiStateSource> drivingSessionUiStateSourceProvider,
      Provider<DrivingAssistService> drivingAssistServiceProvider,
      Provider<CommunityReportingService> communityReportingServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.drivingSessionUiStateSourceProvider = drivingSessionUiStateSourceProvider;
    this.drivingAssistServiceProvider = drivingAssistServiceProvider;
    this.communityReportingServiceProvider = communityReportingServiceProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  /**
   * The providers are resolved left to right in constructor order: session source, assist service,
   * reporting service, preferences.
   */
  @Override
  public DrivingViewModel get() {
    return newInstance(drivingSessionUiStateSourceProvider.get(), drivingAssistServiceProvider.get(), communityReportingServiceProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * Resolves none of the providers; nothing is built until get().
   */
  public static DrivingViewModel_Factory create(
      Provider<DrivingSessionUiStateSource> drivingSessionUiStateSourceProvider,
      Provider<DrivingAssistService> drivingAssistServiceProvider,
      Provider<CommunityReportingService> communityReportingServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new DrivingViewModel_Factory(drivingSessionUiStateSourceProvider, drivingAssistServiceProvider, communityReportingServiceProvider, userPreferencesRepositoryProvider);
  }

  /**
   * The argument order must match DrivingViewModel's constructor, since every parameter is passed
   * through by position.
   */
  public static DrivingViewModel newInstance(
      DrivingSessionUiStateSource drivingSessionUiStateSource,
      DrivingAssistService drivingAssistService,
      CommunityReportingService communityReportingService,
      UserPreferencesRepository userPreferencesRepository) {
    return new DrivingViewModel(drivingSessionUiStateSource, drivingAssistService, communityReportingService, userPreferencesRepository);
  }
}
