/*
 * Injects DrivingForegroundService's fields at the start of onCreate, so a subclass that calls
 * super.onCreate first finds them set. The component manager is built lazily under double-checked
 * locking, and its component is cast to DrivingForegroundService_GeneratedInjector, whose single
 * method fills the fields.
 */
package com.galreto.nextlimit.service.driving;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class the Hilt Gradle plugin would put under DrivingForegroundService: injects the service's
 * fields from the application's service component before onCreate runs.
 */
public abstract class Hilt_DrivingForegroundService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unsynchronised first read in componentManager sees a fully built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Makes inject a no-op after the first call; the flag itself is not synchronised.
   */
  private boolean injected = false;

  Hilt_DrivingForegroundService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((DrivingForegroundService_GeneratedInjector) this.generatedComponent()).injectDrivingForegroundService(UnsafeCasts.<DrivingForegroundService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
