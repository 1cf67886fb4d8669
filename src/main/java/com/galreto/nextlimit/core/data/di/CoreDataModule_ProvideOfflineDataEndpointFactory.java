/*
 * Dagger factory for the offline data endpoint. get calls
 * CoreDataModule.provideOfflineDataEndpoint and throws a NullPointerException if that call yields
 * null.
 */
package com.galreto.nextlimit.core.data.di;

import com.galreto.nextlimit.core.data.offline.OfflineDataEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreDataModule_ProvideOfflineDataEndpointFactory implements Factory<OfflineDataEndpoint> {
  @Override
  public OfflineDataEndpoint get() {
    return provideOfflineDataEndpoint();
  }

  public static CoreDataModule_ProvideOfflineDataEndpointFactory create() {
    // The factory holds no state, so one lazily created instance serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static OfflineDataEndpoint provideOfflineDataEndpoint() {
    // Every call builds the endpoint again through the module.
    return Preconditions.checkNotNullFromProvides(CoreDataModule.INSTANCE.provideOfflineDataEndpoint());
  }

  private static final class InstanceHolder {
    static final CoreDataModule_ProvideOfflineDataEndpointFactory INSTANCE = new CoreDataModule_ProvideOfflineDataEndpointFactory();
  }
}
