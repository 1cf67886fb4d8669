/*
 * Supplies the default driving-assist configuration through one shared factory; get() and the
 * static provider both call the module method, and a null result throws instead of being injected.
 */
package com.galreto.nextlimit.provider.osm;

import com.galreto.nextlimit.core.model.DrivingAssistConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OsmProviderModule_Companion_ProvideDrivingAssistConfigurationFactory implements Factory<DrivingAssistConfiguration> {
  @Override
  public DrivingAssistConfiguration get() {
    return provideDrivingAssistConfiguration();
  }

  /**
   * Returns the single holder instance; one is enough because the factory keeps no state.
   */
  public static OsmProviderModule_Companion_ProvideDrivingAssistConfigurationFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DrivingAssistConfiguration provideDrivingAssistConfiguration() {
    return Preconditions.checkNotNullFromProvides(OsmProviderModule.Companion.provideDrivingAssistConfiguration());
  }

  /**
   * The instance is created when create() first touches this holder.
   */
  private static final class InstanceHolder {
    static final OsmProviderModule_Companion_ProvideDrivingAssistConfigurationFactory INSTANCE = new OsmProviderModule_Companion_ProvideDrivingAssistConfigurationFactory();
  }
}
