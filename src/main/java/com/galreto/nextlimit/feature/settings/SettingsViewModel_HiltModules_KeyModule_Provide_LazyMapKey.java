/*
 * Holds SettingsViewModel's fully qualified name as the lazy class key for the KeyModule set
 * entry.
 */
package com.galreto.nextlimit.feature.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay identical to the BindsModule key string, or the two entries stop referring to the
   * same view model.
   */
  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.SettingsViewModel";

  @SuppressWarnings("unused")
  static SettingsViewModel keepFieldType;
}
