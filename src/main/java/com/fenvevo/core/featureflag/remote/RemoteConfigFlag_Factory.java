/*
 * Creates a new RemoteConfigFlag on every get call from a RemoteConfig and a UserDetailsProvider.
 * create and the constructor only store the two providers.
 */
package com.fenvevo.core.featureflag.remote;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "cast"
})
public final class RemoteConfigFlag_Factory implements Factory<RemoteConfigFlag> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<UserDetailsProvider> userDetailsProvider;

  public RemoteConfigFlag_Factory(Provider<RemoteConfig> remoteConfigProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.userDetailsProvider = userDetailsProvider;
  }

  @Override
  public RemoteConfigFlag get() {
    // RemoteConfig is resolved before the user details provider, and both are fetched again on
    // each call, with no caching in this factory.
    return newInstance(remoteConfigProvider.get(), userDetailsProvider.get());
  }

  public static RemoteConfigFlag_Factory create(Provider<RemoteConfig> remoteConfigProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    return new RemoteConfigFlag_Factory(remoteConfigProvider, userDetailsProvider);
  }

  public static RemoteConfigFlag newInstance(RemoteConfig remoteConfig,
      UserDetailsProvider userDetailsProvider) {
    return new RemoteConfigFlag(remoteConfig, userDetailsProvider);
  }
}
