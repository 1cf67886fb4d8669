/*
 * Key holder for the key module's provide binding, mirroring the binds-module holder, so both
 * strings must stay identical to each other.
 */
package com.galreto.nextlimit.feature.driving;

public final class DrivingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DrivingViewModel keepFieldType;

  /**
   * Must equal DrivingViewModel's fully qualified name, which acts as the string map key.
   */
  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.driving.DrivingViewModel";
}
