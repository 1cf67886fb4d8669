/*
 * Builds LanguageAndMapsViewModel for dependency injection. create wraps a provider of
 * UserPreferencesRepository. Each get() takes a repository from that provider and passes it to
 * newInstance, which calls the constructor, so every get() returns a new view model.
 */
package com.galreto.nextlimit.feature.settings;

import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LanguageAndMapsViewModel_Factory implements Factory<LanguageAndMapsViewModel> {
  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private LanguageAndMapsViewModel_Factory(
      Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public LanguageAndMapsViewModel get() {
    return newInstance(preferencesRepositoryProvider.get());
  }

  public static LanguageAndMapsViewModel_Factory create(
      Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    return new LanguageAndMapsViewModel_Factory(preferencesRepositoryProvider);
  }

  /**
   * Needs no provider, for callers that already hold the repository.
   */
  public static LanguageAndMapsViewModel newInstance(
      UserPreferencesRepository preferencesRepository) {
    return new LanguageAndMapsViewModel(preferencesRepository);
  }
}
