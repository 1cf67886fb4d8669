/*
 * Creates a DriveSimulationRunner from a single SpeedAnnouncementEngine provider. create() stores
 * the provider in a new factory. Each get() resolves the provider and passes the engine to
 * newInstance(), which calls the constructor.
 */
package com.galreto.nextlimit.feature.settings.simulator;

import com.galreto.nextlimit.core.domain.SpeedAnnouncementEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DriveSimulationRunner_Factory implements Factory<DriveSimulationRunner> {
  private final Provider<SpeedAnnouncementEngine> announcementEngineProvider;

  private DriveSimulationRunner_Factory(
      Provider<SpeedAnnouncementEngine> announcementEngineProvider) {
    this.announcementEngineProvider = announcementEngineProvider;
  }

  @Override
  public DriveSimulationRunner get() {
    // The provider is resolved on every call, so each runner receives whatever engine its binding
    // supplies at that moment.
    return newInstance(announcementEngineProvider.get());
  }

  public static DriveSimulationRunner_Factory create(
      Provider<SpeedAnnouncementEngine> announcementEngineProvider) {
    return new DriveSimulationRunner_Factory(announcementEngineProvider);
  }

  public static DriveSimulationRunner newInstance(SpeedAnnouncementEngine announcementEngine) {
    return new DriveSimulationRunner(announcementEngine);
  }
}
