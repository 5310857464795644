/*
 * Builds IdentityDetailsProvider objects for Dagger's Factory contract. It takes an IdentityModel
 * from the held Provider and passes it to the constructor.
 */
package com.fenvevo.merchant.reader.auth;

import com.fenvevo.identity.login.models.IdentityModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityDetailsProvider_Factory implements Factory<IdentityDetailsProvider> {
  private final Provider<IdentityModel> identityModelProvider;

  public IdentityDetailsProvider_Factory(Provider<IdentityModel> identityModelProvider) {
    this.identityModelProvider = identityModelProvider;
  }

  @Override
  public IdentityDetailsProvider get() {
    // The model is fetched when get() is called, not when the factory is made. Each call therefore
    // uses whatever the provider returns at that moment and wraps it in a new
    // IdentityDetailsProvider.
    return newInstance(identityModelProvider.get());
  }

  public static IdentityDetailsProvider_Factory create(Provider<IdentityModel> identityModelProvider
      ) {
    return new IdentityDetailsProvider_Factory(identityModelProvider);
  }

  public static IdentityDetailsProvider newInstance(IdentityModel identityModel) {
    return new IdentityDetailsProvider(identityModel);
  }
}
