/*
 * Dagger Factory for the onboarding view model's key marker. get() and the static provide() both
 * delegate to KeyModule.provide(), so Factory users and direct static callers get the same value.
 * create() returns the one shared instance from InstanceHolder, which keeps no state.
 */
package com.galreto.nextlimit.feature.onboarding;

import dagger.internal.Factory;

/**
 * Stateless factory for the key marker. Every get() returns the module's constant true.
 */
public final class OnboardingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OnboardingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the one shared instance until create() first runs. Class
   * initialization happens once.
   */
  private static final class InstanceHolder {
    static final OnboardingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
