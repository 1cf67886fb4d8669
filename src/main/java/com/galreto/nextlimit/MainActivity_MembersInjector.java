/*
 * Sets MainActivity's injected controller field from a provider. injectMembers asks the provider
 * for a value on every call and hands it to the static setter. That setter writes the field
 * directly, so the field must stay reachable from this package.
 */
package com.galreto.nextlimit;

import com.galreto.nextlimit.service.driving.DrivingSessionController;
import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;

/**
 * Sets the activity's @Inject field; the component calls the static inject method directly.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Whether each get() returns the same controller depends on how this provider is scoped, not on
   * this class.
   */
  private final Provider<DrivingSessionController> drivingSessionControllerProvider;

  private MainActivity_MembersInjector(
      Provider<DrivingSessionController> drivingSessionControllerProvider) {
    this.drivingSessionControllerProvider = drivingSessionControllerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectDrivingSessionController(instance, drivingSessionControllerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<DrivingSessionController> drivingSessionControllerProvider) {
    return new MainActivity_MembersInjector(drivingSessionControllerProvider);
  }

  @InjectedFieldSignature("com.galreto.nextlimit.MainActivity.drivingSessionController")
  public static void injectDrivingSessionController(MainActivity instance,
      DrivingSessionController drivingSessionController) {
    instance.drivingSessionController = drivingSessionController;
  }
}
