/*
 * Creates a DrivingSessionTerminalStore from a Clock. The Clock is resolved through its Provider
 * on each get(), and a new store is built each time because the factory keeps no instance.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.Clock;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DrivingSessionTerminalStore_Factory implements Factory<DrivingSessionTerminalStore> {
  private final Provider<Clock> clockProvider;

  private DrivingSessionTerminalStore_Factory(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public DrivingSessionTerminalStore get() {
    return newInstance(clockProvider.get());
  }

  public static DrivingSessionTerminalStore_Factory create(Provider<Clock> clockProvider) {
    return new DrivingSessionTerminalStore_Factory(clockProvider);
  }

  /**
   * A direct path for callers that already hold a Clock.
   */
  public static DrivingSessionTerminalStore newInstance(Clock clock) {
    return new DrivingSessionTerminalStore(clock);
  }
}
