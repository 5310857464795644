/*
 * Supplies SdkOfflineAppInfoProvider to Dagger. On every call, get() reads an
 * AppPropertiesProvider from the stored provider and hands it to newInstance. No result is cached,
 * so each call yields a new SdkOfflineAppInfoProvider.
 */
package com.fenvevo.reader.sdk.contracts;

import com.fenvevo.core.system.config.AppPropertiesProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SdkOfflineAppInfoProvider_Factory implements Factory<SdkOfflineAppInfoProvider> {
  private final Provider<AppPropertiesProvider> appPropertiesProvider;

  public SdkOfflineAppInfoProvider_Factory(Provider<AppPropertiesProvider> appPropertiesProvider) {
    this.appPropertiesProvider = appPropertiesProvider;
  }

  @Override
  public SdkOfflineAppInfoProvider get() {
    return newInstance(appPropertiesProvider.get());
  }

  public static SdkOfflineAppInfoProvider_Factory create(
      Provider<AppPropertiesProvider> appPropertiesProvider) {
    return new SdkOfflineAppInfoProvider_Factory(appPropertiesProvider);
  }

  /**
   * Builds the provider without going through Dagger, given the properties source.
   */
  public static SdkOfflineAppInfoProvider newInstance(
      AppPropertiesProvider appPropertiesProvider) {
    return new SdkOfflineAppInfoProvider(appPropertiesProvider);
  }
}
