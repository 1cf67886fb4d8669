/*
 * Declares the call that sets NextLimitCarAppService's injected fields. ServiceC implements it,
 * and Hilt_NextLimitCarAppService.inject casts the service component to it.
 */
package com.galreto.nextlimit.auto;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point the service component implements to inject NextLimitCarAppService.
 */
@OriginatingElement(
    topLevelClass = NextLimitCarAppService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface NextLimitCarAppService_GeneratedInjector {
  void injectNextLimitCarAppService(NextLimitCarAppService nextLimitCarAppService);
}
