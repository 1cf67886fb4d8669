/*
 * Builds OfflineMapsViewModel for dependency injection from four providers: the offline map
 * manager, user preferences, the offline update scheduler and the dynamic road data sync
 * scheduler. create stores them. Each get() draws one value from every provider and hands them to
 * newInstance, which calls the constructor, so each get() returns a new view model.
 */
package com.galreto.nextlimit.feature.settings;

import com.galreto.nextlimit.core.domain.DynamicRoadDataSyncScheduler;
import com.galreto.nextlimit.core.domain.OfflineMapManager;
import com.galreto.nextlimit.core.domain.OfflineUpdateScheduler;
import com.galreto.nextlimit.core.domain.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OfflineMapsViewModel_Factory implements Factory<OfflineMapsViewModel> {
  /**
   * The four providers are kept unresolved, so nothing is fetched until get() runs.
   */
  private final Provider<OfflineMapManager> managerProvider;

  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<OfflineUpdateScheduler> updateSchedulerProvider;

  private final Provider<DynamicRoadDataSyncScheduler> dynamicSyncSchedulerProvider;

  /**
   * Private so that instances come only through create.
   */
  private OfflineMapsViewModel_Factory(Provider<OfflineMapManager> managerProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<OfflineUpdateScheduler> updateSchedulerProvider,
      Provider<DynamicRoadDataSyncScheduler> dynamicSyncSchedulerProvider) {
    this.managerProvider = managerProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.updateSchedulerProvider = updateSchedulerProvider;
    this.dynamicSyncSchedulerProvider = dynamicSyncSchedulerProvider;
  }

  @Override
  public OfflineMapsViewModel get() {
    // Arguments go in constructor order; the four types are distinct, so swapping any two would
    // not compile.
    return newInstance(managerProvider.get(), preferencesRepositoryProvider.get(), updateSchedulerProvider.get(), dynamicSyncSchedulerProvider.get());
  }

  public static OfflineMapsViewModel_Factory create(Provider<OfflineMapManager> managerProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<OfflineUpdateScheduler> updateSchedulerProvider,
      Provider<DynamicRoadDataSyncScheduler> dynamicSyncSchedulerProvider) {
    return new OfflineMapsViewModel_Factory(managerProvider, preferencesRepositoryProvider, updateSchedulerProvider, dynamicSyncSchedulerProvider);
  }

  /**
   * Needs no provider, for callers that already hold all four dependencies.
   */
  public static OfflineMapsViewModel newInstance(OfflineMapManager manager,
      UserPreferencesRepository preferencesRepository, OfflineUpdateScheduler updateScheduler,
      DynamicRoadDataSyncScheduler dynamicSyncScheduler) {
    return new OfflineMapsViewModel(manager, preferencesRepository, updateScheduler, dynamicSyncScheduler);
  }
}
