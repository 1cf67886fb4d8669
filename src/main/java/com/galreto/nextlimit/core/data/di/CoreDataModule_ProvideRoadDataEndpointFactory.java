/*
 * Dagger factory for the road data endpoint. get delegates to
 * CoreDataModule.provideRoadDataEndpoint and rejects a null result with a NullPointerException.
 */
package com.galreto.nextlimit.core.data.di;

import com.galreto.nextlimit.core.data.road.RoadDataEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreDataModule_ProvideRoadDataEndpointFactory implements Factory<RoadDataEndpoint> {
  @Override
  public RoadDataEndpoint get() {
    return provideRoadDataEndpoint();
  }

  public static CoreDataModule_ProvideRoadDataEndpointFactory create() {
    // The factory is stateless, so the single instance from the holder class goes to all callers.
    return InstanceHolder.INSTANCE;
  }

  public static RoadDataEndpoint provideRoadDataEndpoint() {
    return Preconditions.checkNotNullFromProvides(CoreDataModule.INSTANCE.provideRoadDataEndpoint());
  }

  private static final class InstanceHolder {
    static final CoreDataModule_ProvideRoadDataEndpointFactory INSTANCE = new CoreDataModule_ProvideRoadDataEndpointFactory();
  }
}
