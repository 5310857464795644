/*
 * Dagger factory that builds an AppPropertiesProvider from a Context and a ConfigProvider. create
 * wraps the two Providers in a new factory, and each get pulls one value from each Provider and
 * passes them to newInstance, which calls the constructor directly.
 */
package com.fenvevo.core.system.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPropertiesProvider_Factory implements Factory<AppPropertiesProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  public AppPropertiesProvider_Factory(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AppPropertiesProvider get() {
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static AppPropertiesProvider_Factory create(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    return new AppPropertiesProvider_Factory(contextProvider, configProvider);
  }

  public static AppPropertiesProvider newInstance(Context context, ConfigProvider configProvider) {
    return new AppPropertiesProvider(context, configProvider);
  }
}
