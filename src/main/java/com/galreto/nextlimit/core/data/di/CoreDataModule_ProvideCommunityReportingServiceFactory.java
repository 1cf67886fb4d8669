/*
 * Dagger factory for the community reporting service. It keeps providers for the driving assistant
 * and the report repository, resolves both on each get, and passes them to
 * CoreDataModule.provideCommunityReportingService.
 */
package com.galreto.nextlimit.core.data.di;

import com.galreto.nextlimit.core.data.road.FileCommunityReportRepository;
import com.galreto.nextlimit.core.domain.CommunityReportingService;
import com.galreto.nextlimit.provider.osm.OfflineDrivingAssistService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreDataModule_ProvideCommunityReportingServiceFactory implements Factory<CommunityReportingService> {
  private final Provider<OfflineDrivingAssistService> drivingAssistServiceProvider;

  private final Provider<FileCommunityReportRepository> repositoryProvider;

  public CoreDataModule_ProvideCommunityReportingServiceFactory(
      Provider<OfflineDrivingAssistService> drivingAssistServiceProvider,
      Provider<FileCommunityReportRepository> repositoryProvider) {
    // The providers are stored rather than resolved here, so the dependencies are built only when
    // get runs.
    this.drivingAssistServiceProvider = drivingAssistServiceProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CommunityReportingService get() {
    // This factory caches nothing. Each get resolves both dependencies and has the module
    // construct another service.
    return provideCommunityReportingService(drivingAssistServiceProvider.get(), repositoryProvider.get());
  }

  public static CoreDataModule_ProvideCommunityReportingServiceFactory create(
      Provider<OfflineDrivingAssistService> drivingAssistServiceProvider,
      Provider<FileCommunityReportRepository> repositoryProvider) {
    return new CoreDataModule_ProvideCommunityReportingServiceFactory(drivingAssistServiceProvider, repositoryProvider);
  }

  public static CommunityReportingService provideCommunityReportingService(
      OfflineDrivingAssistService drivingAssistService, FileCommunityReportRepository repository) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null service.
    return Preconditions.checkNotNullFromProvides(CoreDataModule.INSTANCE.provideCommunityReportingService(drivingAssistService, repository));
  }
}
