/*
 * Dagger factory for AboutViewModel: create() returns the lazily held shared factory, and get()
 * goes through newInstance() to the no-argument constructor, so no other bindings are needed.
 */
package com.galreto.nextlimit.feature.settings;

import dagger.internal.Factory;

/**
 * AboutViewModel takes no dependencies, so one shared factory serves every request. Each get()
 * still builds a new view model.
 */
public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  @Override
  public AboutViewModel get() {
    return newInstance();
  }

  public static AboutViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AboutViewModel newInstance() {
    return new AboutViewModel();
  }

  private static final class InstanceHolder {
    static final AboutViewModel_Factory INSTANCE = new AboutViewModel_Factory();
  }
}
