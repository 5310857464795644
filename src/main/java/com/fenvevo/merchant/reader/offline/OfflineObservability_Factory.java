/*
 * Creates OfflineObservability for dependency injection from a provider of ObservabilityContract,
 * kept in the readerObservabilityProvider field. get resolves it on each call, and newInstance
 * passes it to the constructor.
 */
package com.fenvevo.merchant.reader.offline;

import com.fenvevo.contract.contracts.ObservabilityContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineObservability_Factory implements Factory<OfflineObservability> {
  private final Provider<ObservabilityContract> readerObservabilityProvider;

  public OfflineObservability_Factory(
      Provider<ObservabilityContract> readerObservabilityProvider) {
    this.readerObservabilityProvider = readerObservabilityProvider;
  }

  @Override
  public OfflineObservability get() {
    // Each call returns a distinct OfflineObservability that wraps whatever contract the provider
    // yields at that moment.
    return newInstance(readerObservabilityProvider.get());
  }

  public static OfflineObservability_Factory create(
      Provider<ObservabilityContract> readerObservabilityProvider) {
    return new OfflineObservability_Factory(readerObservabilityProvider);
  }

  public static OfflineObservability newInstance(ObservabilityContract readerObservability) {
    return new OfflineObservability(readerObservability);
  }
}
