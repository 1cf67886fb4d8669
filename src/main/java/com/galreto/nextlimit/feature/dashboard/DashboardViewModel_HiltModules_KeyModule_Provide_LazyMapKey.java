/*
 * Holds the string key under which the KeyModule entry for DashboardViewModel is filed.
 */
package com.galreto.nextlimit.feature.dashboard;

public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DashboardViewModel keepFieldType;

  /**
   * Must equal DashboardViewModel's fully qualified name, which acts as the string map key.
   */
  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.dashboard.DashboardViewModel";
}
