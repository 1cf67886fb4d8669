/*
 * Holds AboutViewModel's qualified name as the binding's map key, with a field of that type.
 */
package com.galreto.nextlimit.feature.settings;

public final class AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AboutViewModel keepFieldType;

  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.AboutViewModel";
}
