/*
 * Dagger factory for the user preferences repository. It keeps a provider of the DataStore; on
 * each get it resolves that provider and hands the result to
 * UserPreferencesModule.provideUserPreferencesRepository.
 */
package com.galreto.nextlimit.core.data.di;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class UserPreferencesModule_ProvideUserPreferencesRepositoryFactory implements Factory<UserPreferencesRepository> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private UserPreferencesModule_ProvideUserPreferencesRepositoryFactory(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public UserPreferencesRepository get() {
    // The DataStore is fetched from its provider at get time, so the repository wraps whichever
    // instance that provider hands out.
    return provideUserPreferencesRepository(dataStoreProvider.get());
  }

  public static UserPreferencesModule_ProvideUserPreferencesRepositoryFactory create(
      Provider<DataStore<Preferences>> dataStoreProvider) {
    return new UserPreferencesModule_ProvideUserPreferencesRepositoryFactory(dataStoreProvider);
  }

  public static UserPreferencesRepository provideUserPreferencesRepository(
      DataStore<Preferences> dataStore) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(UserPreferencesModule.INSTANCE.provideUserPreferencesRepository(dataStore));
  }
}
