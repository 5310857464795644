/*
 * Dagger factory that builds an AppConfigProvider from a BuildConfiguration and a Context. It
 * keeps the two Providers it was created with and, on each get, pulls one value from each and
 * hands them to newInstance, so every call constructs a new AppConfigProvider.
 */
package com.fenvevo.core.system.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppConfigProvider_Factory implements Factory<AppConfigProvider> {
  private final Provider<BuildConfiguration> buildConfigurationProvider;

  private final Provider<Context> contextProvider;

  public AppConfigProvider_Factory(Provider<BuildConfiguration> buildConfigurationProvider,
      Provider<Context> contextProvider) {
    this.buildConfigurationProvider = buildConfigurationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppConfigProvider get() {
    // Values are pulled in constructor argument order, build configuration first and then context,
    // so any side effects of those providers happen in that order.
    return newInstance(buildConfigurationProvider.get(), contextProvider.get());
  }

  public static AppConfigProvider_Factory create(
      Provider<BuildConfiguration> buildConfigurationProvider,
      Provider<Context> contextProvider) {
    return new AppConfigProvider_Factory(buildConfigurationProvider, contextProvider);
  }

  public static AppConfigProvider newInstance(BuildConfiguration buildConfiguration,
      Context context) {
    return new AppConfigProvider(buildConfiguration, context);
  }
}
