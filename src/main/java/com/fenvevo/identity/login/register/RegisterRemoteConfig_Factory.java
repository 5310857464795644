/*
 * Creates RegisterRemoteConfig for Dagger from four dependencies: an Android Context, a
 * ConfigProvider, a RemoteConfig and a Gson instance. create() stores the four providers, and
 * get() resolves all of them eagerly and forwards them to newInstance(). newInstance() calls the
 * constructor with the same argument order.
 */
package com.fenvevo.identity.login.register;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterRemoteConfig_Factory implements Factory<RegisterRemoteConfig> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<Gson> gsonProvider;

  public RegisterRemoteConfig_Factory(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RegisterRemoteConfig get() {
    // The providers are queried in constructor-parameter order, context first and gson last, and
    // each call produces a new RegisterRemoteConfig.
    return newInstance(contextProvider.get(), configProvider.get(), remoteConfigProvider.get(), gsonProvider.get());
  }

  public static RegisterRemoteConfig_Factory create(Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<Gson> gsonProvider) {
    return new RegisterRemoteConfig_Factory(contextProvider, configProvider, remoteConfigProvider, gsonProvider);
  }

  /**
   * Parameter order must stay in step with the RegisterRemoteConfig constructor, because both
   * get() and direct callers reach it through this method.
   */
  public static RegisterRemoteConfig newInstance(Context context, ConfigProvider configProvider,
      RemoteConfig remoteConfig, Gson gson) {
    return new RegisterRemoteConfig(context, configProvider, remoteConfig, gson);
  }
}
