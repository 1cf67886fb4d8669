/*
 * Supplies the module's deceleration advisor to the graph; create() returns one shared stateless
 * factory, and get() calls the module's provider and throws at once if that returned null.
 */
package com.galreto.nextlimit.provider.osm;

import com.galreto.nextlimit.core.domain.DecelerationAdvisor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OsmProviderModule_Companion_ProvideDecelerationAdvisorFactory implements Factory<DecelerationAdvisor> {
  @Override
  public DecelerationAdvisor get() {
    return provideDecelerationAdvisor();
  }

  public static OsmProviderModule_Companion_ProvideDecelerationAdvisorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DecelerationAdvisor provideDecelerationAdvisor() {
    return Preconditions.checkNotNullFromProvides(OsmProviderModule.Companion.provideDecelerationAdvisor());
  }

  /**
   * The shared instance is created the first time create() touches this holder.
   */
  private static final class InstanceHolder {
    static final OsmProviderModule_Companion_ProvideDecelerationAdvisorFactory INSTANCE = new OsmProviderModule_Companion_ProvideDecelerationAdvisorFactory();
  }
}
