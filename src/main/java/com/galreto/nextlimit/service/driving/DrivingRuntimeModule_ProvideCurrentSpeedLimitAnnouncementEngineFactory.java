/*
 * Supplies the CurrentSpeedLimitAnnouncementEngine binding as a Dagger Factory. It delegates to
 * DrivingRuntimeModule.INSTANCE and rejects a null result.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.CurrentSpeedLimitAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DrivingRuntimeModule_ProvideCurrentSpeedLimitAnnouncementEngineFactory implements Factory<CurrentSpeedLimitAnnouncementEngine> {
  @Override
  public CurrentSpeedLimitAnnouncementEngine get() {
    return provideCurrentSpeedLimitAnnouncementEngine();
  }

  public static DrivingRuntimeModule_ProvideCurrentSpeedLimitAnnouncementEngineFactory create() {
    // Every caller gets the same factory object, since the factory holds no state of its own.
    return InstanceHolder.INSTANCE;
  }

  public static CurrentSpeedLimitAnnouncementEngine provideCurrentSpeedLimitAnnouncementEngine() {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    // Nothing is cached, so each call hands back whatever the module returns at that moment.
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideCurrentSpeedLimitAnnouncementEngine());
  }

  private static final class InstanceHolder {
    static final DrivingRuntimeModule_ProvideCurrentSpeedLimitAnnouncementEngineFactory INSTANCE = new DrivingRuntimeModule_ProvideCurrentSpeedLimitAnnouncementEngineFactory();
  }
}
