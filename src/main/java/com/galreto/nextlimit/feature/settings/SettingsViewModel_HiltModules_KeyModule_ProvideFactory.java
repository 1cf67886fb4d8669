/*
 * Supplies the settings view model's key-module boolean to the dependency graph through one shared
 * factory; create() returns the single lazily built instance, and get() and the static provide()
 * both just call KeyModule.provide().
 */
package com.galreto.nextlimit.feature.settings;

import dagger.internal.Factory;

/**
 * Stateless factory for the key marker. Every get() returns the module's constant true.
 */
public final class SettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same instance, which works because the factory keeps no state of its
   * own.
   */
  public static SettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the one shared instance until create() first runs. Class
   * initialization happens once.
   */
  private static final class InstanceHolder {
    static final SettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
