/*
 * Builds a DrivingSessionCoordinator from ten dependencies: the drive session repository, location
 * source, speed limit provider, permission manager, runtime and terminal stores, announcement
 * pipeline, UI state source, clock and an owner CoroutineScope. The factory keeps one Provider per
 * dependency and resolves all of them on every get(). It hands the instances to newInstance, which
 * calls the coordinator constructor in the same positional order. The factory keeps no instance,
 * so each get() returns a new coordinator unless the binding is scoped.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource;
import com.galreto.nextlimit.core.domain.LocationSource;
import com.galreto.nextlimit.core.domain.PermissionManager;
import com.galreto.nextlimit.core.domain.SpeedLimitProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DrivingSessionCoordinator_Factory implements Factory<DrivingSessionCoordinator> {
  private final Provider<DriveSessionRepository> repositoryProvider;

  private final Provider<LocationSource> locationSourceProvider;

  /**
   * The field is typed Provider<SpeedLimitProvider>; calling get() on it yields the
   * SpeedLimitProvider instance, not another Provider.
   */
  private final Provider<SpeedLimitProvider> speedLimitProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<DrivingSessionRuntimeStore> runtimeStoreProvider;

  private final Provider<DrivingAnnouncementPipeline> announcementPipelineProvider;

  private final Provider<DrivingSessionTerminalStore> terminalStoreProvider;

  private final Provider<DrivingSessionUiStateSource> uiStateSourceProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Supplies the CoroutineScope the coordinator receives as ownerScope. Like every other
   * dependency, it is resolved on each get().
   */
  private final Provider<CoroutineScope> ownerScopeProvider;

  /**
   * Only stores the ten Providers; nothing is resolved while the factory is being wired.
   */
  private DrivingSessionCoordinator_Factory(Provider<DriveSessionRepository> repositoryProvider,
      Provider<LocationSource> locationSourceProvider,
      Provider<SpeedLimitProvider> speedLimitProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DrivingSessionRuntimeStore> runtimeStoreProvider,
      Provider<DrivingAnnouncementPipeline> announcementPipelineProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider,
      Provider<DrivingSessionUiStateSource> uiStateSourceProvider, Provider<Clock> clockProvider,
      Provider<CoroutineScope> ownerScopeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.locationSourceProvider = locationSourceProvider;
    this.speedLimitProvider = speedLimitProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
    this.announcementPipelineProvider = announcementPipelineProvider;
    this.terminalStoreProvider = terminalStoreProvider;
    this.uiStateSourceProvider = uiStateSourceProvider;
    this.clockProvider = clockProvider;
    this.ownerScopeProvider = ownerScopeProvider;
  }

  @Override
  public DrivingSessionCoordinator get() {
    // All ten dependencies are resolved in the order the parameters are listed, each exactly once
    // per call, before the coordinator is constructed.
    return newInstance(repositoryProvider.get(), locationSourceProvider.get(), speedLimitProvider.get(), permissionManagerProvider.get(), runtimeStoreProvider.get(), announcementPipelineProvider.get(), terminalStoreProvider.get(), uiStateSourceProvider.get(), clockProvider.get(), ownerScopeProvider.get());
  }

  /**
   * Public entry point that pairs with the private constructor; wiring code builds the factory
   * through here.
   */
  public static DrivingSessionCoordinator_Factory create(
      Provider<DriveSessionRepository> repositoryProvider,
      Provider<LocationSource> locationSourceProvider,
      Provider<SpeedLimitProvider> speedLimitProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<DrivingSessionRuntimeStore> runtimeStoreProvider,
      Provider<DrivingAnnouncementPipeline> announcementPipelineProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider,
      Provider<DrivingSessionUiStateSource> uiStateSourceProvider, Provider<Clock> clockProvider,
      Provider<CoroutineScope> ownerScopeProvider) {
    return new DrivingSessionCoordinator_Factory(repositoryProvider, locationSourceProvider, speedLimitProvider, permissionManagerProvider, runtimeStoreProvider, announcementPipelineProvider, terminalStoreProvider, uiStateSourceProvider, clockProvider, ownerScopeProvider);
  }

  /**
   * Arguments go to the constructor by position. If its parameter order changes, this call and the
   * order in get() must change with it.
   */
  public static DrivingSessionCoordinator newInstance(DriveSessionRepository repository,
      LocationSource locationSource, SpeedLimitProvider speedLimitProvider,
      PermissionManager permissionManager, DrivingSessionRuntimeStore runtimeStore,
      DrivingAnnouncementPipeline announcementPipeline, DrivingSessionTerminalStore terminalStore,
      DrivingSessionUiStateSource uiStateSource, Clock clock, CoroutineScope ownerScope) {
    return new DrivingSessionCoordinator(repository, locationSource, speedLimitProvider, permissionManager, runtimeStore, announcementPipeline, terminalStore, uiStateSource, clock, ownerScope);
  }
}
