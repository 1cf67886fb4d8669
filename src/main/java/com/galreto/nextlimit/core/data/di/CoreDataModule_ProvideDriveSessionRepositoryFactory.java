/*
 * Dagger factory for the drive session repository. One shared factory instance asks CoreDataModule
 * for a repository on each get and rejects a null result.
 */
package com.galreto.nextlimit.core.data.di;

import com.galreto.nextlimit.core.domain.DriveSessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreDataModule_ProvideDriveSessionRepositoryFactory implements Factory<DriveSessionRepository> {
  @Override
  public DriveSessionRepository get() {
    return provideDriveSessionRepository();
  }

  public static CoreDataModule_ProvideDriveSessionRepositoryFactory create() {
    // Always returns the same stateless factory instance.
    return InstanceHolder.INSTANCE;
  }

  public static DriveSessionRepository provideDriveSessionRepository() {
    // Each call reaches the module, which constructs a new DefaultDriveSessionRepository.
    return Preconditions.checkNotNullFromProvides(CoreDataModule.INSTANCE.provideDriveSessionRepository());
  }

  private static final class InstanceHolder {
    static final CoreDataModule_ProvideDriveSessionRepositoryFactory INSTANCE = new CoreDataModule_ProvideDriveSessionRepositoryFactory();
  }
}
