/*
 * Hands Dagger the Boolean returned by DiagnosticsViewModel_HiltModules.KeyModule.provide(). get()
 * and the static provide() both delegate to it, and create() always returns one shared instance
 * held in a nested class.
 */
package com.galreto.nextlimit.feature.settings;

import dagger.internal.Factory;

public final class DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiagnosticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
