/*
 * Supplies the SpeedAnnouncementEngine binding. Each get() calls the module method again instead
 * of caching, so reusing one engine depends on the module or on the scope the binding is given.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DrivingRuntimeModule_ProvideSpeedAnnouncementEngineFactory implements Factory<SpeedAnnouncementEngine> {
  @Override
  public SpeedAnnouncementEngine get() {
    return provideSpeedAnnouncementEngine();
  }

  public static DrivingRuntimeModule_ProvideSpeedAnnouncementEngineFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SpeedAnnouncementEngine provideSpeedAnnouncementEngine() {
    // The static form lets other wiring code obtain the engine without a Factory instance.
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideSpeedAnnouncementEngine());
  }

  private static final class InstanceHolder {
    static final DrivingRuntimeModule_ProvideSpeedAnnouncementEngineFactory INSTANCE = new DrivingRuntimeModule_ProvideSpeedAnnouncementEngineFactory();
  }
}
