/*
 * Supplies the ReleaseAnnouncementEngine binding. get() and the static provide method both go to
 * DrivingRuntimeModule.INSTANCE, and the result must pass a non-null check before it is returned.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.ReleaseAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DrivingRuntimeModule_ProvideReleaseAnnouncementEngineFactory implements Factory<ReleaseAnnouncementEngine> {
  @Override
  public ReleaseAnnouncementEngine get() {
    return provideReleaseAnnouncementEngine();
  }

  public static DrivingRuntimeModule_ProvideReleaseAnnouncementEngineFactory create() {
    // No dependencies are needed, so one shared factory serves every request instead of a new one
    // per create() call.
    return InstanceHolder.INSTANCE;
  }

  public static ReleaseAnnouncementEngine provideReleaseAnnouncementEngine() {
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideReleaseAnnouncementEngine());
  }

  private static final class InstanceHolder {
    static final DrivingRuntimeModule_ProvideReleaseAnnouncementEngineFactory INSTANCE = new DrivingRuntimeModule_ProvideReleaseAnnouncementEngineFactory();
  }
}
