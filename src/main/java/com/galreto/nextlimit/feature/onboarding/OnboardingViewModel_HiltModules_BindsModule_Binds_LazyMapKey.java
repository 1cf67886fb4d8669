/*
 * Stores OnboardingViewModel's qualified name, which is the binding's map key, together with a
 * field of that type.
 */
package com.galreto.nextlimit.feature.onboarding;

public final class OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static OnboardingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.onboarding.OnboardingViewModel";
}
