/*
 * Dagger factory for MerchantEnvironmentModifier, taking the same two providers as the metric
 * variant and wrapping each in its own Lazy on every get.
 */
package com.fenvevo.merchant.reader.tracking.modifiers;

import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MerchantEnvironmentModifier_Factory implements Factory<MerchantEnvironmentModifier> {
  private final Provider<UserDetailsProvider> userDetailsProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public MerchantEnvironmentModifier_Factory(Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.userDetailsProvider = userDetailsProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public MerchantEnvironmentModifier get() {
    // DoubleCheck.lazy postpones each provider call to the modifier's first Lazy.get and caches
    // the value; a fresh pair of wrappers is made per modifier, so modifiers share a result only
    // if the providers return a shared instance.
    return newInstance(DoubleCheck.lazy(userDetailsProvider), DoubleCheck.lazy(environmentHandlerProvider));
  }

  public static MerchantEnvironmentModifier_Factory create(
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    // create only stores the providers; nothing is resolved until get runs.
    return new MerchantEnvironmentModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  public static MerchantEnvironmentModifier newInstance(
      Lazy<UserDetailsProvider> userDetailsProvider, Lazy<EnvironmentHandler> environmentHandler) {
    return new MerchantEnvironmentModifier(userDetailsProvider, environmentHandler);
  }
}
