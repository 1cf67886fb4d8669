/*
 * Exposes a DataStoreDrivingSessionRuntimeStore under the DrivingSessionRuntimeStore type. get()
 * resolves the concrete store and passes it through
 * DrivingRuntimeModule.INSTANCE.provideRuntimeStore, so consumers depend only on
 * DrivingSessionRuntimeStore.
 */
package com.galreto.nextlimit.service.driving;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DrivingRuntimeModule_ProvideRuntimeStoreFactory implements Factory<DrivingSessionRuntimeStore> {
  private final Provider<DataStoreDrivingSessionRuntimeStore> storeProvider;

  private DrivingRuntimeModule_ProvideRuntimeStoreFactory(
      Provider<DataStoreDrivingSessionRuntimeStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public DrivingSessionRuntimeStore get() {
    // The concrete store is obtained on every call. Whether it is one shared object depends on how
    // its own Provider is scoped.
    return provideRuntimeStore(storeProvider.get());
  }

  public static DrivingRuntimeModule_ProvideRuntimeStoreFactory create(
      Provider<DataStoreDrivingSessionRuntimeStore> storeProvider) {
    return new DrivingRuntimeModule_ProvideRuntimeStoreFactory(storeProvider);
  }

  public static DrivingSessionRuntimeStore provideRuntimeStore(
      DataStoreDrivingSessionRuntimeStore store) {
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideRuntimeStore(store));
  }
}
