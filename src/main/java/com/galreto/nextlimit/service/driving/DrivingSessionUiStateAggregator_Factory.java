/*
 * Builds a DrivingSessionUiStateAggregator from a DrivingSessionUiInputs object, a Clock and a
 * CoroutineScope. get() resolves the three Providers in that order and passes them to newInstance.
 * No instance is kept, so each get() creates a new aggregator unless the binding is scoped.
 */
package com.galreto.nextlimit.service.driving;

import com.galreto.nextlimit.core.domain.Clock;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DrivingSessionUiStateAggregator_Factory implements Factory<DrivingSessionUiStateAggregator> {
  private final Provider<DrivingSessionUiInputs> inputsProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Supplies the CoroutineScope handed to the aggregator. This factory does not itself choose
   * which scope that is.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private DrivingSessionUiStateAggregator_Factory(Provider<DrivingSessionUiInputs> inputsProvider,
      Provider<Clock> clockProvider, Provider<CoroutineScope> scopeProvider) {
    this.inputsProvider = inputsProvider;
    this.clockProvider = clockProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public DrivingSessionUiStateAggregator get() {
    // The inputs object is resolved on each call, so its own binding scope decides whether
    // aggregators share one.
    return newInstance(inputsProvider.get(), clockProvider.get(), scopeProvider.get());
  }

  public static DrivingSessionUiStateAggregator_Factory create(
      Provider<DrivingSessionUiInputs> inputsProvider, Provider<Clock> clockProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new DrivingSessionUiStateAggregator_Factory(inputsProvider, clockProvider, scopeProvider);
  }

  public static DrivingSessionUiStateAggregator newInstance(DrivingSessionUiInputs inputs,
      Clock clock, CoroutineScope scope) {
    return new DrivingSessionUiStateAggregator(inputs, clock, scope);
  }
}
