/*
 * Declares the one injection method the service component offers for DrivingForegroundService;
 * Hilt_DrivingForegroundService casts its component to this interface and calls it once, from
 * onCreate, to fill the service's fields.
 */
package com.galreto.nextlimit.service.driving;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point the service component implements to inject DrivingForegroundService.
 */
@OriginatingElement(
    topLevelClass = DrivingForegroundService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface DrivingForegroundService_GeneratedInjector {
  void injectDrivingForegroundService(DrivingForegroundService drivingForegroundService);
}
