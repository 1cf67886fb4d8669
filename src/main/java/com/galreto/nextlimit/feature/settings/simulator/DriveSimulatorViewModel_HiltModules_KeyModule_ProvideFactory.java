/*
 * Exposes the KeyModule's marker value through a stateless factory. get() and provide() both
 * delegate to KeyModule.provide(), and create() returns one shared instance from a lazily loaded
 * holder.
 */
package com.galreto.nextlimit.feature.settings.simulator;

import dagger.internal.Factory;

public final class DriveSimulatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DriveSimulatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Forwards to the module, so this always yields true.
    return DriveSimulatorViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loaded on first use of INSTANCE, which gives one lazily created, thread-safe factory.
   */
  private static final class InstanceHolder {
    static final DriveSimulatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriveSimulatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
