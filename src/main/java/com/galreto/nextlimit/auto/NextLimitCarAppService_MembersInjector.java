/*
 * Fills the car service's session controller and UI-state source. create() wraps one provider per
 * field. injectMembers asks each provider once per call, controller first, and passes the value to
 * a static setter that assigns the Kotlin lateinit field directly.
 */
package com.galreto.nextlimit.auto;

import com.galreto.nextlimit.core.domain.DrivingSessionUiStateSource;
import com.galreto.nextlimit.service.driving.DrivingSessionController;
import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;

/**
 * Sets the car service's @Inject fields; the component calls the static inject methods directly.
 */
public final class NextLimitCarAppService_MembersInjector implements MembersInjector<NextLimitCarAppService> {
  /**
   * Its value becomes the controller that every car session uses to start and stop driving.
   */
  private final Provider<DrivingSessionController> sessionControllerProvider;

  /**
   * Its value is the source whose UI state NextLimitCarScreen reads and watches.
   */
  private final Provider<DrivingSessionUiStateSource> sessionUiStateSourceProvider;

  private NextLimitCarAppService_MembersInjector(
      Provider<DrivingSessionController> sessionControllerProvider,
      Provider<DrivingSessionUiStateSource> sessionUiStateSourceProvider) {
    this.sessionControllerProvider = sessionControllerProvider;
    this.sessionUiStateSourceProvider = sessionUiStateSourceProvider;
  }

  @Override
  public void injectMembers(NextLimitCarAppService instance) {
    // If the first provider throws, the second field stays unset, and a later read of it throws
    // from lateinit.
    injectSessionController(instance, sessionControllerProvider.get());
    injectSessionUiStateSource(instance, sessionUiStateSourceProvider.get());
  }

  public static MembersInjector<NextLimitCarAppService> create(
      Provider<DrivingSessionController> sessionControllerProvider,
      Provider<DrivingSessionUiStateSource> sessionUiStateSourceProvider) {
    return new NextLimitCarAppService_MembersInjector(sessionControllerProvider, sessionUiStateSourceProvider);
  }

  @InjectedFieldSignature("com.galreto.nextlimit.auto.NextLimitCarAppService.sessionController")
  public static void injectSessionController(NextLimitCarAppService instance,
      DrivingSessionController sessionController) {
    // Replaces any earlier value, so a second injection swaps the controller that the service
    // hands to new sessions.
    instance.sessionController = sessionController;
  }

  @InjectedFieldSignature("com.galreto.nextlimit.auto.NextLimitCarAppService.sessionUiStateSource")
  public static void injectSessionUiStateSource(NextLimitCarAppService instance,
      DrivingSessionUiStateSource sessionUiStateSource) {
    instance.sessionUiStateSource = sessionUiStateSource;
  }
}
