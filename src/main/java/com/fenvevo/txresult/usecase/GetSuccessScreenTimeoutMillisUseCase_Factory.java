/*
 * Supplies GetSuccessScreenTimeoutMillisUseCase instances for Dagger. The two Providers are kept
 * unresolved. Each get() asks both of them for a value and passes those values to the use case
 * constructor, so every call builds a new use case.
 */
package com.fenvevo.txresult.usecase;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSuccessScreenTimeoutMillisUseCase_Factory implements Factory<GetSuccessScreenTimeoutMillisUseCase> {
  private final Provider<ConfigProvider> configProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public GetSuccessScreenTimeoutMillisUseCase_Factory(Provider<ConfigProvider> configProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.configProvider = configProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public GetSuccessScreenTimeoutMillisUseCase get() {
    // Providers are resolved in argument order, config before remote config. Whether the values
    // are shared objects depends on how each Provider is bound, not on this factory.
    return newInstance(configProvider.get(), remoteConfigProvider.get());
  }

  public static GetSuccessScreenTimeoutMillisUseCase_Factory create(
      Provider<ConfigProvider> configProvider, Provider<RemoteConfig> remoteConfigProvider) {
    return new GetSuccessScreenTimeoutMillisUseCase_Factory(configProvider, remoteConfigProvider);
  }

  public static GetSuccessScreenTimeoutMillisUseCase newInstance(ConfigProvider configProvider,
      RemoteConfig remoteConfig) {
    return new GetSuccessScreenTimeoutMillisUseCase(configProvider, remoteConfig);
  }
}
