/*
 * Supplies LegacyTokenProvider to Dagger by resolving an IdentityModel from its provider on each
 * get() call and handing it to the constructor.
 */
package com.fenvevo.identity.login.tokenprovider;

import com.fenvevo.identity.login.models.IdentityModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegacyTokenProvider_Factory implements Factory<LegacyTokenProvider> {
  private final Provider<IdentityModel> identityModelProvider;

  public LegacyTokenProvider_Factory(Provider<IdentityModel> identityModelProvider) {
    this.identityModelProvider = identityModelProvider;
  }

  @Override
  public LegacyTokenProvider get() {
    // Each call constructs a distinct LegacyTokenProvider. Sharing a single instance requires
    // scoping the binding, since this factory caches nothing.
    return newInstance(identityModelProvider.get());
  }

  public static LegacyTokenProvider_Factory create(
      Provider<IdentityModel> identityModelProvider) {
    return new LegacyTokenProvider_Factory(identityModelProvider);
  }

  public static LegacyTokenProvider newInstance(IdentityModel identityModel) {
    return new LegacyTokenProvider(identityModel);
  }
}
