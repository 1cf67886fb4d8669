/*
 * Supplies the Boolean that KeyModule contributes for LanguageAndMapsViewModel; get() boxes the
 * true returned by KeyModule.provide.
 */
package com.galreto.nextlimit.feature.settings;

import dagger.internal.Factory;

public final class LanguageAndMapsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LanguageAndMapsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LanguageAndMapsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the shared instance is built on the first create(), and JVM class initialization
   * makes that thread-safe.
   */
  private static final class InstanceHolder {
    static final LanguageAndMapsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LanguageAndMapsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
