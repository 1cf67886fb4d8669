/*
 * Makes the car app service injectable. It lazily creates one ServiceComponentManager, and
 * onCreate injects the service once through the service component before CarAppService's own
 * creation runs.
 */
package com.galreto.nextlimit.auto;

import androidx.annotation.CallSuper;
import androidx.car.app.CarAppService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class the Hilt Gradle plugin would put under NextLimitCarAppService: injects the service's
 * fields from the application's service component before onCreate runs.
 */
public abstract class Hilt_NextLimitCarAppService extends CarAppService implements GeneratedComponentManagerHolder {
  /**
   * Volatile for the double-checked locking in componentManager(), which builds the manager at
   * most once.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Keeps a repeated onCreate or inject() call from injecting again.
   */
  private boolean injected = false;

  Hilt_NextLimitCarAppService() {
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
      // The cast holds because ServiceC implements NextLimitCarAppService_GeneratedInjector.
      injected = true;
      ((NextLimitCarAppService_GeneratedInjector) this.generatedComponent()).injectNextLimitCarAppService(UnsafeCasts.<NextLimitCarAppService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    // Forwards to the manager, which builds the service component from the application's singleton
    // component.
    return this.componentManager().generatedComponent();
  }
}
