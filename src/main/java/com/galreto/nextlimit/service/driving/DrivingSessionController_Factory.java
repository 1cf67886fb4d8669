/*
 * Builds a DrivingSessionController from four injected dependencies. The factory stores their
 * Providers, resolves all four on each get() and passes them to newInstance in constructor order.
 * Nothing is cached here, so each get() yields a new controller unless the binding is scoped where
 * the factory is used.
 */
package com.galreto.nextlimit.service.driving;

import android.content.Context;

import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.PermissionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DrivingSessionController_Factory implements Factory<DrivingSessionController> {
  private final Provider<Context> contextProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<DriveSessionRepository> driveSessionRepositoryProvider;

  private final Provider<DrivingSessionTerminalStore> terminalStoreProvider;

  /**
   * Construction only stores the Providers, so no dependency is created until get() is called.
   */
  private DrivingSessionController_Factory(Provider<Context> contextProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider) {
    this.contextProvider = contextProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.driveSessionRepositoryProvider = driveSessionRepositoryProvider;
    this.terminalStoreProvider = terminalStoreProvider;
  }

  @Override
  public DrivingSessionController get() {
    // Dependencies are resolved left to right: Context, PermissionManager, DriveSessionRepository,
    // then DrivingSessionTerminalStore.
    return newInstance(contextProvider.get(), permissionManagerProvider.get(), driveSessionRepositoryProvider.get(), terminalStoreProvider.get());
  }

  public static DrivingSessionController_Factory create(Provider<Context> contextProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DriveSessionRepository> driveSessionRepositoryProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider) {
    return new DrivingSessionController_Factory(contextProvider, permissionManagerProvider, driveSessionRepositoryProvider, terminalStoreProvider);
  }

  /**
   * Takes instances that are already resolved, so a controller can be built directly without going
   * through Providers.
   */
  public static DrivingSessionController newInstance(Context context,
      PermissionManager permissionManager, DriveSessionRepository driveSessionRepository,
      DrivingSessionTerminalStore terminalStore) {
    return new DrivingSessionController(context, permissionManager, driveSessionRepository, terminalStore);
  }
}
