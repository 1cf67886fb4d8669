/*
 * Registers LanguageAndMapsViewModel with Hilt's view model lookup. BindsModule adds it to the map
 * of ViewModel bindings keyed by its class. KeyModule adds a true entry under the same key to the
 * key set, so the two maps need matching keys.
 */
package com.galreto.nextlimit.feature.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LanguageAndMapsViewModel_HiltModules {
  private LanguageAndMapsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LanguageAndMapsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LanguageAndMapsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LanguageAndMapsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
