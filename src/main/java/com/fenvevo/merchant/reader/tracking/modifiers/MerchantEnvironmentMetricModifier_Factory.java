/*
 * Dagger factory for MerchantEnvironmentMetricModifier, giving it user details and the environment
 * handler as two separate Lazy values so neither is resolved while the modifier is built.
 */
package com.fenvevo.merchant.reader.tracking.modifiers;

import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MerchantEnvironmentMetricModifier_Factory implements Factory<MerchantEnvironmentMetricModifier> {
  private final Provider<UserDetailsProvider> userDetailsProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public MerchantEnvironmentMetricModifier_Factory(
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.userDetailsProvider = userDetailsProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public MerchantEnvironmentMetricModifier get() {
    // Each DoubleCheck.lazy resolves its provider at most once, on the first Lazy.get, and caches
    // the result; the two wrappers are independent, so reading the environment handler does not
    // resolve the user details.
    return newInstance(DoubleCheck.lazy(userDetailsProvider), DoubleCheck.lazy(environmentHandlerProvider));
  }

  public static MerchantEnvironmentMetricModifier_Factory create(
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  /**
   * Takes already wrapped Lazy values, so the caller decides when and whether each dependency is
   * resolved.
   */
  public static MerchantEnvironmentMetricModifier newInstance(
      Lazy<UserDetailsProvider> userDetailsProvider, Lazy<EnvironmentHandler> environmentHandler) {
    return new MerchantEnvironmentMetricModifier(userDetailsProvider, environmentHandler);
  }
}
