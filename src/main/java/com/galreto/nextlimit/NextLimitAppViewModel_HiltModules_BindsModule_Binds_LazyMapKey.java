/*
 * Holds the string key and a field of the view model's type for the binds module's map entry.
 */
package com.galreto.nextlimit;

public final class NextLimitAppViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NextLimitAppViewModel keepFieldType;

  /**
   * Must equal NextLimitAppViewModel's fully qualified name, which acts as the string map key.
   */
  public static String lazyClassKeyName = "com.galreto.nextlimit.NextLimitAppViewModel";
}
