/*
 * Provides the Preferences DataStore for driving sessions by resolving an Android Context and
 * handing it to DrivingRuntimeModule.INSTANCE. The static method lets callers that already hold a
 * Context skip the Provider.
 */
package com.galreto.nextlimit.service.driving;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DrivingRuntimeModule_ProvideDrivingSessionDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private DrivingRuntimeModule_ProvideDrivingSessionDataStoreFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // The Context is fetched on every call and the factory does not cache. Any one-instance rule
    // for the DataStore therefore rests on the module method or on the scope this factory is bound
    // in.
    return provideDrivingSessionDataStore(contextProvider.get());
  }

  public static DrivingRuntimeModule_ProvideDrivingSessionDataStoreFactory create(
      Provider<Context> contextProvider) {
    return new DrivingRuntimeModule_ProvideDrivingSessionDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideDrivingSessionDataStore(Context context) {
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideDrivingSessionDataStore(context));
  }
}
