/*
 * Supplies the OverspeedAnnouncementEngine binding as a stateless Dagger Factory. It calls
 * DrivingRuntimeModule.INSTANCE on each get() and rejects a null engine.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.OverspeedAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DrivingRuntimeModule_ProvideOverspeedAnnouncementEngineFactory implements Factory<OverspeedAnnouncementEngine> {
  @Override
  public OverspeedAnnouncementEngine get() {
    return provideOverspeedAnnouncementEngine();
  }

  public static DrivingRuntimeModule_ProvideOverspeedAnnouncementEngineFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OverspeedAnnouncementEngine provideOverspeedAnnouncementEngine() {
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideOverspeedAnnouncementEngine());
  }

  /**
   * The holder class delays creating the shared factory until create() first touches it. JVM class
   * initialization makes that creation happen once, even when calls run at the same time.
   */
  private static final class InstanceHolder {
    static final DrivingRuntimeModule_ProvideOverspeedAnnouncementEngineFactory INSTANCE = new DrivingRuntimeModule_ProvideOverspeedAnnouncementEngineFactory();
  }
}
