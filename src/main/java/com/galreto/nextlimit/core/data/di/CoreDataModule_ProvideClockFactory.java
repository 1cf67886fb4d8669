/*
 * Dagger factory for the Clock binding. A single stateless instance calls
 * CoreDataModule.provideClock and throws a NullPointerException if the module returns null.
 */
package com.galreto.nextlimit.core.data.di;

import com.galreto.nextlimit.core.domain.Clock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreDataModule_ProvideClockFactory implements Factory<Clock> {
  @Override
  public Clock get() {
    return provideClock();
  }

  public static CoreDataModule_ProvideClockFactory create() {
    // The holder class loads on the first create call, which gives one lazily built instance.
    return InstanceHolder.INSTANCE;
  }

  public static Clock provideClock() {
    return Preconditions.checkNotNullFromProvides(CoreDataModule.INSTANCE.provideClock());
  }

  private static final class InstanceHolder {
    static final CoreDataModule_ProvideClockFactory INSTANCE = new CoreDataModule_ProvideClockFactory();
  }
}
