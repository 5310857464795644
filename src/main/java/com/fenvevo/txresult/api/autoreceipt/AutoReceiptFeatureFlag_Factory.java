/*
 * Supplies AutoReceiptFeatureFlag instances built from RemoteConfig and a UserDetailsProvider. The
 * constructor and create only store the two providers. get() resolves both on every call and hands
 * them to newInstance, which runs the flag's constructor, so each call yields a new flag object.
 */
package com.fenvevo.txresult.api.autoreceipt;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoReceiptFeatureFlag_Factory implements Factory<AutoReceiptFeatureFlag> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<UserDetailsProvider> userDetailsProvider;

  public AutoReceiptFeatureFlag_Factory(Provider<RemoteConfig> remoteConfigProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.userDetailsProvider = userDetailsProvider;
  }

  @Override
  public AutoReceiptFeatureFlag get() {
    return newInstance(remoteConfigProvider.get(), userDetailsProvider.get());
  }

  public static AutoReceiptFeatureFlag_Factory create(Provider<RemoteConfig> remoteConfigProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    return new AutoReceiptFeatureFlag_Factory(remoteConfigProvider, userDetailsProvider);
  }

  public static AutoReceiptFeatureFlag newInstance(RemoteConfig remoteConfig,
      UserDetailsProvider userDetailsProvider) {
    // Takes resolved objects, not providers, in remote config then user details order, so no
    // Provider is touched here.
    return new AutoReceiptFeatureFlag(remoteConfig, userDetailsProvider);
  }
}
