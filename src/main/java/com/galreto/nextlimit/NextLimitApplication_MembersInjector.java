/*
 * Fills NextLimitApplication's worker factory and road-data sync scheduler. create() wraps one
 * provider per field. injectMembers asks each provider once per call and passes the value to a
 * static setter that assigns the field directly. The static setters also let a component inject
 * without building this object.
 */
package com.galreto.nextlimit;

import com.galreto.nextlimit.core.data.offline.NextLimitWorkerFactory;
import com.galreto.nextlimit.core.data.road.WorkManagerDynamicRoadDataSyncScheduler;
import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;

/**
 * Sets the application's @Inject fields; the component calls the static inject methods directly.
 */
public final class NextLimitApplication_MembersInjector implements MembersInjector<NextLimitApplication> {
  /**
   * Supplies the factory that workManagerConfiguration hands to WorkManager.
   */
  private final Provider<NextLimitWorkerFactory> workerFactoryProvider;

  /**
   * Supplies the scheduler that onCreate uses to start the periodic sync.
   */
  private final Provider<WorkManagerDynamicRoadDataSyncScheduler> dynamicRoadDataSyncSchedulerProvider;

  private NextLimitApplication_MembersInjector(
      Provider<NextLimitWorkerFactory> workerFactoryProvider,
      Provider<WorkManagerDynamicRoadDataSyncScheduler> dynamicRoadDataSyncSchedulerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.dynamicRoadDataSyncSchedulerProvider = dynamicRoadDataSyncSchedulerProvider;
  }

  @Override
  public void injectMembers(NextLimitApplication instance) {
    // Both fields are assigned in one pass. If a provider throws, the later field stays unset, and
    // reading it then throws from lateinit.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectDynamicRoadDataSyncScheduler(instance, dynamicRoadDataSyncSchedulerProvider.get());
  }

  public static MembersInjector<NextLimitApplication> create(
      Provider<NextLimitWorkerFactory> workerFactoryProvider,
      Provider<WorkManagerDynamicRoadDataSyncScheduler> dynamicRoadDataSyncSchedulerProvider) {
    return new NextLimitApplication_MembersInjector(workerFactoryProvider, dynamicRoadDataSyncSchedulerProvider);
  }

  @InjectedFieldSignature("com.galreto.nextlimit.NextLimitApplication.workerFactory")
  public static void injectWorkerFactory(NextLimitApplication instance,
      NextLimitWorkerFactory workerFactory) {
    // Writes the Kotlin lateinit backing field directly, so reading the property no longer throws.
    instance.workerFactory = workerFactory;
  }

  @InjectedFieldSignature("com.galreto.nextlimit.NextLimitApplication.dynamicRoadDataSyncScheduler")
  public static void injectDynamicRoadDataSyncScheduler(NextLimitApplication instance,
      WorkManagerDynamicRoadDataSyncScheduler dynamicRoadDataSyncScheduler) {
    instance.dynamicRoadDataSyncScheduler = dynamicRoadDataSyncScheduler;
  }
}
