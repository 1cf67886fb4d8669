/*
 * Constructs NextLimitAppViewModel from a user-preferences provider and a drive-session provider.
 * create() wraps the two providers. get() asks each provider for a value and passes both to
 * newInstance, the same constructor call that a component can make directly without a factory
 * object.
 */
package com.galreto.nextlimit;

import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a NextLimitAppViewModel from two providers. Each get() call constructs a new view model.
 */
public final class NextLimitAppViewModel_Factory implements Factory<NextLimitAppViewModel> {
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<DriveSessionRepository> driveSessionRepositoryProvider;

  private NextLimitAppViewModel_Factory(
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider) {
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.driveSessionRepositoryProvider = driveSessionRepositoryProvider;
  }

  @Override
  public NextLimitAppViewModel get() {
    // Both providers are asked on every call, in constructor order, so whether repositories are
    // shared depends only on their scopes.
    return newInstance(userPreferencesRepositoryProvider.get(), driveSessionRepositoryProvider.get());
  }

  public static NextLimitAppViewModel_Factory create(
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider) {
    return new NextLimitAppViewModel_Factory(userPreferencesRepositoryProvider, driveSessionRepositoryProvider);
  }

  /**
   * Static so a caller that already holds both repositories can build the view model without any
   * provider.
   */
  public static NextLimitAppViewModel newInstance(
      UserPreferencesRepository userPreferencesRepository,
      DriveSessionRepository driveSessionRepository) {
    return new NextLimitAppViewModel(userPreferencesRepository, driveSessionRepository);
  }
}
