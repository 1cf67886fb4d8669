/*
 * Dagger factory for the preferences DataStore. It holds a context provider; on each get it
 * resolves the context and calls UserPreferencesModule.provideUserPreferencesDataStore, rejecting
 * a null result.
 */
package com.galreto.nextlimit.core.data.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class UserPreferencesModule_ProvideUserPreferencesDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private UserPreferencesModule_ProvideUserPreferencesDataStoreFactory(
      Provider<Context> contextProvider) {
    // The context is resolved only when get runs.
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // This factory caches nothing. Each get reaches the module, which creates another DataStore
    // over the same file.
    return provideUserPreferencesDataStore(contextProvider.get());
  }

  public static UserPreferencesModule_ProvideUserPreferencesDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new UserPreferencesModule_ProvideUserPreferencesDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideUserPreferencesDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(UserPreferencesModule.INSTANCE.provideUserPreferencesDataStore(context));
  }
}
