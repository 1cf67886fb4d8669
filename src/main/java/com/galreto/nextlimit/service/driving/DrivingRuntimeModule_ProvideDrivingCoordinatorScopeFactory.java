/*
 * Builds the CoroutineScope the driving coordinator uses. get() first resolves a
 * DispatcherProvider from the injected Provider, then passes it to DrivingRuntimeModule.INSTANCE
 * and checks that the returned scope is not null.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.DispatcherProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DrivingRuntimeModule_ProvideDrivingCoordinatorScopeFactory implements Factory<CoroutineScope> {
  /**
   * This is read inside get() rather than at construction, so the dispatcher is looked up again on
   * each call.
   */
  private final Provider<DispatcherProvider> dispatcherProvider;

  private DrivingRuntimeModule_ProvideDrivingCoordinatorScopeFactory(
      Provider<DispatcherProvider> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideDrivingCoordinatorScope(dispatcherProvider.get());
  }

  public static DrivingRuntimeModule_ProvideDrivingCoordinatorScopeFactory create(
      Provider<DispatcherProvider> dispatcherProvider) {
    return new DrivingRuntimeModule_ProvideDrivingCoordinatorScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope provideDrivingCoordinatorScope(
      DispatcherProvider dispatcherProvider) {
    // A null scope from the module fails here with NullPointerException instead of reaching the
    // coordinator.
    return Preconditions.checkNotNullFromProvides(DrivingRuntimeModule.INSTANCE.provideDrivingCoordinatorScope(dispatcherProvider));
  }
}
