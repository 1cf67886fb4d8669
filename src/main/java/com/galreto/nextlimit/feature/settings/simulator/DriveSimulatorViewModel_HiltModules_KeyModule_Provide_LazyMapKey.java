/*
 * Holds DriveSimulatorViewModel's fully qualified name as the lazy class key for the KeyModule set
 * entry.
 */
package com.galreto.nextlimit.feature.settings.simulator;

public final class DriveSimulatorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay identical to the BindsModule key string, so that both entries point at the same view
   * model.
   */
  public static String lazyClassKeyName = "com.galreto.nextlimit.feature.settings.simulator.DriveSimulatorViewModel";

  @SuppressWarnings("unused")
  static DriveSimulatorViewModel keepFieldType;
}
