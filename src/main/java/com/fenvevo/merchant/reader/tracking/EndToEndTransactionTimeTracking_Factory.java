/*
 * Dagger factory that builds a new EndToEndTransactionTimeTracking from an ObservabilityContract
 * each time get is called; create wraps a provider, and newInstance serves callers that already
 * hold the contract.
 */
package com.fenvevo.merchant.reader.tracking;

import com.fenvevo.contract.contracts.ObservabilityContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EndToEndTransactionTimeTracking_Factory implements Factory<EndToEndTransactionTimeTracking> {
  private final Provider<ObservabilityContract> observabilityContractProvider;

  public EndToEndTransactionTimeTracking_Factory(
      Provider<ObservabilityContract> observabilityContractProvider) {
    this.observabilityContractProvider = observabilityContractProvider;
  }

  @Override
  public EndToEndTransactionTimeTracking get() {
    // The provider is asked for the contract on every call, so whether instances share one
    // contract depends on that provider's scope.
    return newInstance(observabilityContractProvider.get());
  }

  public static EndToEndTransactionTimeTracking_Factory create(
      Provider<ObservabilityContract> observabilityContractProvider) {
    return new EndToEndTransactionTimeTracking_Factory(observabilityContractProvider);
  }

  public static EndToEndTransactionTimeTracking newInstance(
      ObservabilityContract observabilityContract) {
    return new EndToEndTransactionTimeTracking(observabilityContract);
  }
}
