/*
 * Fills the five injected fields of a DrivingForegroundService from providers. injectMembers asks
 * each provider for a value and hands it to the matching static setter, which writes the field
 * straight into the service. The providers are kept from create onward and only resolved during
 * injectMembers, so every call obtains values anew; whether they are shared objects depends on
 * each binding's scope. Fields are written in a fixed order, coordinator first and terminal store
 * last, and none of them is read here.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.DispatcherProvider;
import com.galreto.nextlimit.core.domain.DriveSessionRepository;
import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;

/**
 * Sets the service's @Inject fields; the component calls the static inject methods directly.
 */
public final class DrivingForegroundService_MembersInjector implements MembersInjector<DrivingForegroundService> {
  /**
   * Resolved only inside injectMembers, not at construction, so building this injector does not
   * build the coordinator.
   */
  private final Provider<DrivingSessionCoordinator> coordinatorProvider;

  private final Provider<DrivingNotificationManager> notificationManagerProvider;

  private final Provider<DriveSessionRepository> repositoryProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<DrivingSessionTerminalStore> terminalStoreProvider;

  /**
   * Private: instances come only through create.
   */
  private DrivingForegroundService_MembersInjector(
      Provider<DrivingSessionCoordinator> coordinatorProvider,
      Provider<DrivingNotificationManager> notificationManagerProvider,
      Provider<DriveSessionRepository> repositoryProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider) {
    this.coordinatorProvider = coordinatorProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.terminalStoreProvider = terminalStoreProvider;
  }

  /**
   * Each provider is asked once per call; with a singleton binding such as the coordinator, every
   * service instance receives the same object.
   */
  @Override
  public void injectMembers(DrivingForegroundService instance) {
    injectCoordinator(instance, coordinatorProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectDispatcherProvider(instance, dispatcherProvider.get());
    injectTerminalStore(instance, terminalStoreProvider.get());
  }

  /**
   * Wraps the providers without resolving any of them.
   */
  public static MembersInjector<DrivingForegroundService> create(
      Provider<DrivingSessionCoordinator> coordinatorProvider,
      Provider<DrivingNotificationManager> notificationManagerProvider,
      Provider<DriveSessionRepository> repositoryProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<DrivingSessionTerminalStore> terminalStoreProvider) {
    return new DrivingForegroundService_MembersInjector(coordinatorProvider, notificationManagerProvider, repositoryProvider, dispatcherProvider, terminalStoreProvider);
  }

  /**
   * The annotation names the field this setter writes; the value is assigned with no null check,
   * so a null argument leaves the field null.
   */
  @InjectedFieldSignature("com.galreto.nextlimit.service.driving.DrivingForegroundService.coordinator")
  public static void injectCoordinator(DrivingForegroundService instance,
      DrivingSessionCoordinator coordinator) {
    instance.coordinator = coordinator;
  }

  @InjectedFieldSignature("com.galreto.nextlimit.service.driving.DrivingForegroundService.notificationManager")
  public static void injectNotificationManager(DrivingForegroundService instance,
      DrivingNotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }

  @InjectedFieldSignature("com.galreto.nextlimit.service.driving.DrivingForegroundService.repository")
  public static void injectRepository(DrivingForegroundService instance,
      DriveSessionRepository repository) {
    instance.repository = repository;
  }

  /**
   * Despite sharing a name with this class's provider field, the value set here is the service's
   * DispatcherProvider instance.
   */
  @InjectedFieldSignature("com.galreto.nextlimit.service.driving.DrivingForegroundService.dispatcherProvider")
  public static void injectDispatcherProvider(DrivingForegroundService instance,
      DispatcherProvider dispatcherProvider) {
    instance.dispatcherProvider = dispatcherProvider;
  }

  @InjectedFieldSignature("com.galreto.nextlimit.service.driving.DrivingForegroundService.terminalStore")
  public static void injectTerminalStore(DrivingForegroundService instance,
      DrivingSessionTerminalStore terminalStore) {
    instance.terminalStore = terminalStore;
  }
}
