/*
 * Stores DiagnosticsViewModel's qualified name, which is the binding's map key, together with a
 * field of that type.
 */
package com.galreto.nextlimit.feature.settings;

public final class DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DiagnosticsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.DiagnosticsViewModel";
}
