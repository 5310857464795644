/*
 * Supplies OtelAppConfigurator objects from four providers: the environment handler, remote
 * config, resource config and observability config provider. On each get() they are resolved in
 * that order and handed to the configurator's constructor through newInstance. create wraps
 * providers into a factory, while newInstance takes already resolved values. No state is kept
 * between calls, so each get() builds a new configurator.
 */
package com.fenvevo.base.analytics.observability.exporters.otel;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.analytics.observability.ObservabilityConfigProvider;
import com.fenvevo.core.system.environment.EnvironmentHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OtelAppConfigurator_Factory implements Factory<OtelAppConfigurator> {
  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<OtelResourceConfig> otelResourceConfigProvider;

  private final Provider<ObservabilityConfigProvider> observabilityConfigProvider;

  public OtelAppConfigurator_Factory(Provider<EnvironmentHandler> environmentHandlerProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<OtelResourceConfig> otelResourceConfigProvider,
      Provider<ObservabilityConfigProvider> observabilityConfigProvider) {
    this.environmentHandlerProvider = environmentHandlerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.otelResourceConfigProvider = otelResourceConfigProvider;
    this.observabilityConfigProvider = observabilityConfigProvider;
  }

  @Override
  public OtelAppConfigurator get() {
    // All four dependencies are resolved eagerly here, so an exception from any provider surfaces
    // before the configurator is constructed, and the later providers are not called.
    return newInstance(environmentHandlerProvider.get(), remoteConfigProvider.get(), otelResourceConfigProvider.get(), observabilityConfigProvider.get());
  }

  public static OtelAppConfigurator_Factory create(
      Provider<EnvironmentHandler> environmentHandlerProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<OtelResourceConfig> otelResourceConfigProvider,
      Provider<ObservabilityConfigProvider> observabilityConfigProvider) {
    return new OtelAppConfigurator_Factory(environmentHandlerProvider, remoteConfigProvider, otelResourceConfigProvider, observabilityConfigProvider);
  }

  /**
   * Arguments reach the OtelAppConfigurator constructor unchanged and in the same order; this
   * method adds no null checks of its own.
   */
  public static OtelAppConfigurator newInstance(EnvironmentHandler environmentHandler,
      RemoteConfig remoteConfig, OtelResourceConfig otelResourceConfig,
      ObservabilityConfigProvider observabilityConfigProvider) {
    return new OtelAppConfigurator(environmentHandler, remoteConfig, otelResourceConfig, observabilityConfigProvider);
  }
}
