/*
 * Builds LegacyLoginObservabilityLogger objects, each around an ObservabilityContract taken from
 * the provider passed to create or the constructor. get fetches that contract on each call and
 * hands it to newInstance, the only place the logger constructor is called.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.contract.contracts.ObservabilityContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegacyLoginObservabilityLogger_Factory implements Factory<LegacyLoginObservabilityLogger> {
  /**
   * Kept as a Provider so the contract is resolved when get runs, not when this factory is built.
   */
  private final Provider<ObservabilityContract> observabilityContractProvider;

  public LegacyLoginObservabilityLogger_Factory(
      Provider<ObservabilityContract> observabilityContractProvider) {
    this.observabilityContractProvider = observabilityContractProvider;
  }

  @Override
  public LegacyLoginObservabilityLogger get() {
    return newInstance(observabilityContractProvider.get());
  }

  public static LegacyLoginObservabilityLogger_Factory create(
      Provider<ObservabilityContract> observabilityContractProvider) {
    return new LegacyLoginObservabilityLogger_Factory(observabilityContractProvider);
  }

  public static LegacyLoginObservabilityLogger newInstance(
      ObservabilityContract observabilityContract) {
    return new LegacyLoginObservabilityLogger(observabilityContract);
  }
}
