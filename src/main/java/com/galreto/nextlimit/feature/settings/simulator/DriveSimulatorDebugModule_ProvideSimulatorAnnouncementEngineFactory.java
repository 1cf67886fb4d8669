/*
 * Supplies a SpeedAnnouncementEngine by calling provideSimulatorAnnouncementEngine on the
 * DriveSimulatorDebugModule INSTANCE. The factory has no fields, so create() always returns the
 * one shared instance kept in InstanceHolder.
 */
package com.galreto.nextlimit.feature.settings.simulator;

import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DriveSimulatorDebugModule_ProvideSimulatorAnnouncementEngineFactory implements Factory<SpeedAnnouncementEngine> {
  @Override
  public SpeedAnnouncementEngine get() {
    return provideSimulatorAnnouncementEngine();
  }

  public static DriveSimulatorDebugModule_ProvideSimulatorAnnouncementEngineFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SpeedAnnouncementEngine provideSimulatorAnnouncementEngine() {
    // checkNotNullFromProvides throws if the module returns null, so a missing engine fails here
    // rather than where it is later used.
    return Preconditions.checkNotNullFromProvides(DriveSimulatorDebugModule.INSTANCE.provideSimulatorAnnouncementEngine());
  }

  /**
   * The holder class is initialized on first access to INSTANCE, which gives lazy, thread-safe
   * creation without explicit locking.
   */
  private static final class InstanceHolder {
    static final DriveSimulatorDebugModule_ProvideSimulatorAnnouncementEngineFactory INSTANCE = new DriveSimulatorDebugModule_ProvideSimulatorAnnouncementEngineFactory();
  }
}
