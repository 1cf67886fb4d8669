/*
 * Stores GpsReplayViewModel's qualified name, which is the key-set map key, together with a field
 * of that type.
 */
package com.galreto.nextlimit.feature.settings;

public final class GpsReplayViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static GpsReplayViewModel keepFieldType;

  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.GpsReplayViewModel";
}
