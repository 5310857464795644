/*
 * Supplies ReaderUnsupportedCountriesFeatureFlag objects for Dagger from one RemoteConfigFlag
 * provider. create() stores it, and each get() resolves it and builds a new flag through
 * newInstance.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderUnsupportedCountriesFeatureFlag_Factory implements Factory<ReaderUnsupportedCountriesFeatureFlag> {
  private final Provider<RemoteConfigFlag> remoteConfigProvider;

  public ReaderUnsupportedCountriesFeatureFlag_Factory(
      Provider<RemoteConfigFlag> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public ReaderUnsupportedCountriesFeatureFlag get() {
    // The provider is asked again on every call and no instance is kept, so two calls return two
    // distinct flag objects.
    return newInstance(remoteConfigProvider.get());
  }

  public static ReaderUnsupportedCountriesFeatureFlag_Factory create(
      Provider<RemoteConfigFlag> remoteConfigProvider) {
    return new ReaderUnsupportedCountriesFeatureFlag_Factory(remoteConfigProvider);
  }

  public static ReaderUnsupportedCountriesFeatureFlag newInstance(RemoteConfigFlag remoteConfig) {
    return new ReaderUnsupportedCountriesFeatureFlag(remoteConfig);
  }
}
