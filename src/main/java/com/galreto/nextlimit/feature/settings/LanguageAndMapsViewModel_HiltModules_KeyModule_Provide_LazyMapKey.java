/*
 * String form of LanguageAndMapsViewModel's class name, keying the entry that KeyModule.provide
 * adds to the lazy key set.
 */
package com.galreto.nextlimit.feature.settings;

public final class LanguageAndMapsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.LanguageAndMapsViewModel";

  static LanguageAndMapsViewModel keepFieldType;
}
