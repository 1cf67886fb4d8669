/*
 * Constructs DiagnosticsViewModel for Dagger from seven dependencies, each reached through its own
 * stored provider. Because the constructor is private, the factory comes only from create(). get()
 * resolves all seven providers and forwards the results to newInstance(), which makes the one
 * constructor call. newInstance() can also be called directly with ready-made objects. The
 * argument order in every method follows the DiagnosticsViewModel constructor. The seven parameter
 * types all differ, so passing arguments in the wrong order fails to compile rather than silently
 * swapping dependencies.
 */
package com.galreto.nextlimit.feature.settings;

import com.galreto.nextlimit.core.domain.Clock;
import com.galreto.nextlimit.core.domain.DiagnosticDocumentWriter;
import com.galreto.nextlimit.core.domain.DynamicRoadDataSynchronizer;
import com.galreto.nextlimit.core.domain.GpsReplayController;
import com.galreto.nextlimit.core.domain.NetworkStatusSource;
import com.galreto.nextlimit.core.domain.OfflineMapManager;
import com.galreto.nextlimit.core.domain.SpeedLimitDiagnosticsSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiagnosticsViewModel_Factory implements Factory<DiagnosticsViewModel> {
  /**
   * Feeds the constructor's first parameter, which is named diagnosticsSource there, without the
   * Provider suffix.
   */
  private final Provider<SpeedLimitDiagnosticsSource> diagnosticsSourceProvider;

  private final Provider<OfflineMapManager> offlineMapManagerProvider;

  private final Provider<DynamicRoadDataSynchronizer> dynamicRoadDataSynchronizerProvider;

  private final Provider<NetworkStatusSource> networkStatusSourceProvider;

  private final Provider<GpsReplayController> gpsReplayControllerProvider;

  private final Provider<DiagnosticDocumentWriter> diagnosticDocumentWriterProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Stores the providers without calling them, so building the factory creates none of the seven
   * dependencies.
   */
  private DiagnosticsViewModel_Factory(
      Provider<SpeedLimitDiagnosticsSource> diagnosticsSourceProvider,
      Provider<OfflineMapManager> offlineMapManagerProvider,
      Provider<DynamicRoadDataSynchronizer> dynamicRoadDataSynchronizerProvider,
      Provider<NetworkStatusSource> networkStatusSourceProvider,
      Provider<GpsReplayController> gpsReplayControllerProvider,
      Provider<DiagnosticDocumentWriter> diagnosticDocumentWriterProvider,
      Provider<Clock> clockProvider) {
    this.diagnosticsSourceProvider = diagnosticsSourceProvider;
    this.offlineMapManagerProvider = offlineMapManagerProvider;
    this.dynamicRoadDataSynchronizerProvider = dynamicRoadDataSynchronizerProvider;
    this.networkStatusSourceProvider = networkStatusSourceProvider;
    this.gpsReplayControllerProvider = gpsReplayControllerProvider;
    this.diagnosticDocumentWriterProvider = diagnosticDocumentWriterProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public DiagnosticsViewModel get() {
    // Each call invokes every provider again, from the diagnostics source through to the clock,
    // and builds a new DiagnosticsViewModel. If any provider throws, no ViewModel is built and the
    // exception passes out of get() unchanged.
    return newInstance(diagnosticsSourceProvider.get(), offlineMapManagerProvider.get(), dynamicRoadDataSynchronizerProvider.get(), networkStatusSourceProvider.get(), gpsReplayControllerProvider.get(), diagnosticDocumentWriterProvider.get(), clockProvider.get());
  }

  /**
   * Takes exactly the same providers, in the same order, as the private constructor, and wraps
   * them in a new factory on each call.
   */
  public static DiagnosticsViewModel_Factory create(
      Provider<SpeedLimitDiagnosticsSource> diagnosticsSourceProvider,
      Provider<OfflineMapManager> offlineMapManagerProvider,
      Provider<DynamicRoadDataSynchronizer> dynamicRoadDataSynchronizerProvider,
      Provider<NetworkStatusSource> networkStatusSourceProvider,
      Provider<GpsReplayController> gpsReplayControllerProvider,
      Provider<DiagnosticDocumentWriter> diagnosticDocumentWriterProvider,
      Provider<Clock> clockProvider) {
    return new DiagnosticsViewModel_Factory(diagnosticsSourceProvider, offlineMapManagerProvider, dynamicRoadDataSynchronizerProvider, networkStatusSourceProvider, gpsReplayControllerProvider, diagnosticDocumentWriterProvider, clockProvider);
  }

  /**
   * Public and static, so a caller holding concrete instances can build the ViewModel without any
   * providers.
   */
  public static DiagnosticsViewModel newInstance(
      SpeedLimitDiagnosticsSource diagnosticsSource, OfflineMapManager offlineMapManager,
      DynamicRoadDataSynchronizer dynamicRoadDataSynchronizer,
      NetworkStatusSource networkStatusSource, GpsReplayController gpsReplayController,
      DiagnosticDocumentWriter diagnosticDocumentWriter, Clock clock) {
    return new DiagnosticsViewModel(diagnosticsSource, offlineMapManager, dynamicRoadDataSynchronizer, networkStatusSource, gpsReplayController, diagnosticDocumentWriter, clock);
  }
}
