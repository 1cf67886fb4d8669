/*
 * Holds SettingsViewModel's fully qualified name as the lazy class key for the BindsModule map
 * entry.
 */
package com.galreto.nextlimit.feature.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the class's real name, so moving or renaming SettingsViewModel requires changing
   * this string.
   */
  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.SettingsViewModel";

  @SuppressWarnings("unused")
  static SettingsViewModel keepFieldType;
}
