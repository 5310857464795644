/*
 * Supplies geolocation feature flag objects for Dagger from one RemoteConfigFlag provider.
 * create() only stores the provider, and each get() resolves it and passes the result through
 * newInstance to the flag's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SumupGoGeoLocationFeatureFlag_Factory implements Factory<SumupGoGeoLocationFeatureFlag> {
  private final Provider<RemoteConfigFlag> remoteConfigProvider;

  public SumupGoGeoLocationFeatureFlag_Factory(Provider<RemoteConfigFlag> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public SumupGoGeoLocationFeatureFlag get() {
    // Because this class caches nothing, a new flag object is built on each call.
    return newInstance(remoteConfigProvider.get());
  }

  public static SumupGoGeoLocationFeatureFlag_Factory create(
      Provider<RemoteConfigFlag> remoteConfigProvider) {
    return new SumupGoGeoLocationFeatureFlag_Factory(remoteConfigProvider);
  }

  public static SumupGoGeoLocationFeatureFlag newInstance(RemoteConfigFlag remoteConfig) {
    return new SumupGoGeoLocationFeatureFlag(remoteConfig);
  }
}
