/*
 * Builds a UserDetailsProvider from an IdentityModel. get() pulls the identity model from the
 * stored provider and passes it to the companion method of DaggerSDKSingletonModule, whose result
 * must be non-null.
 */
package com.fenvevo.reader.sdk.di.dagger.modules;

import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;
import com.fenvevo.identity.login.models.IdentityModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory implements Factory<UserDetailsProvider> {
  /**
   * Queried on every get(), so whether the same IdentityModel is reused depends on how this
   * provider is scoped, not on this factory.
   */
  private final Provider<IdentityModel> identityModelProvider;

  public DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory(
      Provider<IdentityModel> identityModelProvider) {
    this.identityModelProvider = identityModelProvider;
  }

  @Override
  public UserDetailsProvider get() {
    return provideUserDetailsProvider(identityModelProvider.get());
  }

  public static DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory create(
      Provider<IdentityModel> identityModelProvider) {
    return new DaggerSDKSingletonModule_Companion_ProvideUserDetailsProviderFactory(identityModelProvider);
  }

  public static UserDetailsProvider provideUserDetailsProvider(IdentityModel identityModel) {
    // Can be called without a factory instance; a null result from the module method raises
    // NullPointerException here instead of reaching the injection site.
    return Preconditions.checkNotNullFromProvides(DaggerSDKSingletonModule.Companion.provideUserDetailsProvider(identityModel));
  }
}
