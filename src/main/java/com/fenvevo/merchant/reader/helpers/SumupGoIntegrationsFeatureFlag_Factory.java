/*
 * Supplies integrations feature flag objects for Dagger from one RemoteConfig provider. This is
 * the analytics RemoteConfig type, not the RemoteConfigFlag used by the other flag factories. Each
 * get() resolves the provider and constructs a new flag through newInstance.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.analyticskit.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SumupGoIntegrationsFeatureFlag_Factory implements Factory<SumupGoIntegrationsFeatureFlag> {
  private final Provider<RemoteConfig> remoteConfigProvider;

  public SumupGoIntegrationsFeatureFlag_Factory(Provider<RemoteConfig> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public SumupGoIntegrationsFeatureFlag get() {
    // The provider is consulted and a distinct flag returned on every call.
    return newInstance(remoteConfigProvider.get());
  }

  public static SumupGoIntegrationsFeatureFlag_Factory create(
      Provider<RemoteConfig> remoteConfigProvider) {
    return new SumupGoIntegrationsFeatureFlag_Factory(remoteConfigProvider);
  }

  public static SumupGoIntegrationsFeatureFlag newInstance(RemoteConfig remoteConfig) {
    return new SumupGoIntegrationsFeatureFlag(remoteConfig);
  }
}
