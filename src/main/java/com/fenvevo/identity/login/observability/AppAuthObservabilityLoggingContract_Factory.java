/*
 * Builds AppAuthObservabilityLoggingContract for Dagger and hands it both dependencies wrapped as
 * dagger.Lazy rather than as resolved instances. Neither provider is queried when the contract is
 * constructed. The observability provider and the feature-flags contract are resolved only when
 * the created object first calls get() on the matching Lazy.
 */
package com.fenvevo.identity.login.observability;

import com.fenvevo.identity.auth.api.contracts.AuthFeatureFlagsContract;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppAuthObservabilityLoggingContract_Factory implements Factory<AppAuthObservabilityLoggingContract> {
  private final Provider<ObservabilityProvider> observabilityProvider;

  private final Provider<AuthFeatureFlagsContract> authFeatureFlagsContractProvider;

  public AppAuthObservabilityLoggingContract_Factory(
      Provider<ObservabilityProvider> observabilityProvider,
      Provider<AuthFeatureFlagsContract> authFeatureFlagsContractProvider) {
    this.observabilityProvider = observabilityProvider;
    this.authFeatureFlagsContractProvider = authFeatureFlagsContractProvider;
  }

  @Override
  public AppAuthObservabilityLoggingContract get() {
    // DoubleCheck.lazy wraps each provider without calling it, and memoizes the first value
    // fetched. A fresh pair of Lazy wrappers is made on every get(), so two contract instances do
    // not share cached values.
    return newInstance(DoubleCheck.lazy(observabilityProvider), DoubleCheck.lazy(authFeatureFlagsContractProvider));
  }

  public static AppAuthObservabilityLoggingContract_Factory create(
      Provider<ObservabilityProvider> observabilityProvider,
      Provider<AuthFeatureFlagsContract> authFeatureFlagsContractProvider) {
    return new AppAuthObservabilityLoggingContract_Factory(observabilityProvider, authFeatureFlagsContractProvider);
  }

  /**
   * Callers that already hold Lazy handles can build the contract here directly, without going
   * through the stored providers.
   */
  public static AppAuthObservabilityLoggingContract newInstance(
      Lazy<ObservabilityProvider> observabilityProvider,
      Lazy<AuthFeatureFlagsContract> authFeatureFlagsContract) {
    return new AppAuthObservabilityLoggingContract(observabilityProvider, authFeatureFlagsContract);
  }
}
