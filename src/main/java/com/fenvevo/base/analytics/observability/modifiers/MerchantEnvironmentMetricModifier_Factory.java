/*
 * Creates MerchantEnvironmentMetricModifier objects whose two dependencies, user details and
 * environment handler, are both deferred behind Lazy wrappers. As a result, building the modifier
 * resolves nothing, and each dependency is fetched the first time the modifier uses it.
 */
package com.fenvevo.base.analytics.observability.modifiers;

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
    // Both providers go through DoubleCheck.lazy, so get() itself never calls either provider;
    // each value is fetched once when first needed and reused after that.
    return newInstance(DoubleCheck.lazy(userDetailsProvider), DoubleCheck.lazy(environmentHandlerProvider));
  }

  public static MerchantEnvironmentMetricModifier_Factory create(
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  /**
   * The second parameter is a Lazy EnvironmentHandler even though its name ends in Provider; it is
   * passed to the constructor as is.
   */
  public static MerchantEnvironmentMetricModifier newInstance(
      Lazy<UserDetailsProvider> userDetailsProvider,
      Lazy<EnvironmentHandler> environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier(userDetailsProvider, environmentHandlerProvider);
  }
}
