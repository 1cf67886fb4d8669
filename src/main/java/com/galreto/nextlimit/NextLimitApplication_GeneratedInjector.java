/*
 * Declares the call that sets NextLimitApplication's injected fields. SingletonC implements it,
 * and Hilt_NextLimitApplication.hiltInternalInject casts the singleton component to it.
 */
package com.galreto.nextlimit;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point the singleton component implements to inject NextLimitApplication.
 */
@OriginatingElement(
    topLevelClass = NextLimitApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface NextLimitApplication_GeneratedInjector {
  void injectNextLimitApplication(NextLimitApplication nextLimitApplication);
}
