/*
 * Dagger factory for WorkManager. It keeps a provider of the application context; on each get it
 * resolves the context and passes it to OfflineMapModule.Companion.provideWorkManager.
 */
package com.galreto.nextlimit.core.data.di;

import android.content.Context;
import androidx.work.WorkManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class OfflineMapModule_Companion_ProvideWorkManagerFactory implements Factory<WorkManager> {
  private final Provider<Context> contextProvider;

  private OfflineMapModule_Companion_ProvideWorkManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkManager get() {
    return provideWorkManager(contextProvider.get());
  }

  public static OfflineMapModule_Companion_ProvideWorkManagerFactory create(
      Provider<Context> contextProvider) {
    return new OfflineMapModule_Companion_ProvideWorkManagerFactory(contextProvider);
  }

  public static WorkManager provideWorkManager(Context context) {
    // A null from the module becomes a NullPointerException here instead of reaching an injection
    // site.
    return Preconditions.checkNotNullFromProvides(OfflineMapModule.Companion.provideWorkManager(context));
  }
}
