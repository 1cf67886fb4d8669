/*
 * Gives the application its singleton component and injects its fields once, at the start of
 * onCreate. The component manager holds a supplier that builds the component with the application
 * as its context module. generatedComponent() goes through that manager, and hiltInternalInject()
 * casts the result to the application's injector.
 */
package com.galreto.nextlimit;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class the Hilt Gradle plugin would put under NextLimitApplication: owns the singleton
 * component and injects the application's fields before onCreate runs.
 */
public abstract class Hilt_NextLimitApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * Final and created with the instance, so every caller of componentManager() gets this same
   * manager.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerNextLimitApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_NextLimitApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injects before Application.onCreate, so NextLimitApplication.onCreate, which calls this
    // first, finds its lateinit fields set.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe because NextLimitApplication is the only subclass.
      ((NextLimitApplication_GeneratedInjector) generatedComponent()).injectNextLimitApplication(UnsafeCasts.<NextLimitApplication>unsafeCast(this));
    }
  }
}
