/*
 * Supplies PayoutsOptionsFeatureFlag objects for Dagger from one RemoteConfigFlag provider.
 * create() stores the provider, and each get() resolves it and constructs a new flag object
 * through newInstance.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PayoutsOptionsFeatureFlag_Factory implements Factory<PayoutsOptionsFeatureFlag> {
  private final Provider<RemoteConfigFlag> remoteConfigProvider;

  public PayoutsOptionsFeatureFlag_Factory(Provider<RemoteConfigFlag> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public PayoutsOptionsFeatureFlag get() {
    // Nothing is cached here, so the provider is consulted again and a separate flag object is
    // returned on every call.
    return newInstance(remoteConfigProvider.get());
  }

  public static PayoutsOptionsFeatureFlag_Factory create(
      Provider<RemoteConfigFlag> remoteConfigProvider) {
    return new PayoutsOptionsFeatureFlag_Factory(remoteConfigProvider);
  }

  public static PayoutsOptionsFeatureFlag newInstance(RemoteConfigFlag remoteConfig) {
    return new PayoutsOptionsFeatureFlag(remoteConfig);
  }
}
