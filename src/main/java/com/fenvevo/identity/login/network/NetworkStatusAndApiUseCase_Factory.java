/*
 * Supplies NetworkStatusAndApiUseCase instances to Dagger by taking a Context and a ConfigProvider
 * from their providers and passing them to the constructor. Each get() call builds a new object,
 * and any reuse across calls depends on how the bindings are scoped, not on this factory.
 */
package com.fenvevo.identity.login.network;

import android.content.Context;

import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkStatusAndApiUseCase_Factory implements Factory<NetworkStatusAndApiUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  public NetworkStatusAndApiUseCase_Factory(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public NetworkStatusAndApiUseCase get() {
    // Both providers are queried on every call, context first. A failure in either propagates out
    // of get() before the constructor runs.
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static NetworkStatusAndApiUseCase_Factory create(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    return new NetworkStatusAndApiUseCase_Factory(contextProvider, configProvider);
  }

  public static NetworkStatusAndApiUseCase newInstance(Context context,
      ConfigProvider configProvider) {
    return new NetworkStatusAndApiUseCase(context, configProvider);
  }
}
