/*
 * Creates a DriveSimulatorViewModel from three providers: the simulation runner, the dispatcher
 * provider and the settings voice test runner. create() wraps them in a new factory. Each get()
 * resolves all three and calls newInstance(), which invokes the constructor. The voice test runner
 * comes from the settings package, so this view model depends on that runner's own five-provider
 * factory.
 */
package com.galreto.nextlimit.feature.settings.simulator;

import com.galreto.nextlimit.core.domain.DispatcherProvider;
import com.galreto.nextlimit.feature.settings.SettingsVoiceTestRunner;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DriveSimulatorViewModel_Factory implements Factory<DriveSimulatorViewModel> {
  /**
   * Resolved fresh on each get(), so every view model may receive a different runner, depending on
   * the binding.
   */
  private final Provider<DriveSimulationRunner> runnerProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<SettingsVoiceTestRunner> voiceTestRunnerProvider;

  private DriveSimulatorViewModel_Factory(Provider<DriveSimulationRunner> runnerProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<SettingsVoiceTestRunner> voiceTestRunnerProvider) {
    this.runnerProvider = runnerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.voiceTestRunnerProvider = voiceTestRunnerProvider;
  }

  @Override
  public DriveSimulatorViewModel get() {
    // The argument order must match both newInstance() and the DriveSimulatorViewModel
    // constructor.
    return newInstance(runnerProvider.get(), dispatcherProvider.get(), voiceTestRunnerProvider.get());
  }

  public static DriveSimulatorViewModel_Factory create(
      Provider<DriveSimulationRunner> runnerProvider,
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<SettingsVoiceTestRunner> voiceTestRunnerProvider) {
    return new DriveSimulatorViewModel_Factory(runnerProvider, dispatcherProvider, voiceTestRunnerProvider);
  }

  /**
   * Static path for building the view model directly from concrete objects, skipping the
   * providers.
   */
  public static DriveSimulatorViewModel newInstance(DriveSimulationRunner runner,
      DispatcherProvider dispatcherProvider, SettingsVoiceTestRunner voiceTestRunner) {
    return new DriveSimulatorViewModel(runner, dispatcherProvider, voiceTestRunner);
  }
}
