/*
 * Registers DriveSimulatorViewModel with Hilt's view-model maps. BindsModule maps its class key to
 * the view model as a ViewModel, and KeyModule adds the same key with a true value to the key set.
 * Neither the outer class nor the modules can be instantiated.
 */
package com.galreto.nextlimit.feature.settings.simulator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DriveSimulatorViewModel_HiltModules {
  private DriveSimulatorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DriveSimulatorViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DriveSimulatorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DriveSimulatorViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant true, so the entry only records that the key exists.
      return true;
    }
  }
}
