/*
 * Supplies the SafetyZoneAnnouncementEngine binding by calling DrivingRuntimeModule.INSTANCE with
 * no inputs. It fails with NullPointerException if the module returns null.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.SafetyZoneAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DrivingRuntimeModule_ProvideSafetyZoneAnnouncementEngineFactory implements Factory<SafetyZoneAnnouncementEngine> {
  @Override
  public SafetyZoneAnnouncementEngine get() {
    return provideSafetyZoneAnnouncementEngine();
  }

  public static DrivingRuntimeModule_ProvideSafetyZoneAnnouncementEngineFactory create() {
    // Returns the shared factory, which is created lazily. The factory has no fields, so sharing
    // it carries no state from one caller to another.
    return InstanceHolder.INSTANCE;
  }

  public static SafetyZoneAnnouncementEngine provideSafetyZoneAnnouncementEngine() {
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideSafetyZoneAnnouncementEngine());
  }

  private static final class InstanceHolder {
    static final DrivingRuntimeModule_ProvideSafetyZoneAnnouncementEngineFactory INSTANCE = new DrivingRuntimeModule_ProvideSafetyZoneAnnouncementEngineFactory();
  }
}
