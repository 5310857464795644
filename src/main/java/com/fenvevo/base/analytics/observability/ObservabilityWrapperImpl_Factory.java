/*
 * Builds ObservabilityWrapperImpl objects for Dagger from six dependencies, each held as a
 * Provider. The constructor only stores the providers, and get() resolves all six and passes them
 * to newInstance, which calls the wrapper's constructor. create builds the same factory from
 * providers, while newInstance can be called directly with values that are already resolved.
 * Nothing is cached here, so every get() call produces a separate wrapper object.
 */
package com.fenvevo.base.analytics.observability;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator;
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.observabilitylib.core.modifier.Modifier;

import dagger.internal.Factory;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import java.util.Set;

import javax.inject.Provider;

public final class ObservabilityWrapperImpl_Factory implements Factory<ObservabilityWrapperImpl> {
  private final Provider<ObservabilityConfigProvider> observabilityConfigProvider;

  private final Provider<AppConfiguration> appConfigurationProvider;

  private final Provider<OpenTelemetrySdk> openTelemetrySdkProvider;

  private final Provider<OtelConfigurator> otelConfiguratorProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  /**
   * The whole Set of Modifier objects comes from one provider, so the set is fetched as a single
   * value per get() call, not element by element.
   */
  private final Provider<Set<Modifier>> modifiersProvider;

  public ObservabilityWrapperImpl_Factory(
      Provider<ObservabilityConfigProvider> observabilityConfigProvider,
      Provider<AppConfiguration> appConfigurationProvider,
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider,
      Provider<OtelConfigurator> otelConfiguratorProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Provider<Set<Modifier>> modifiersProvider) {
    this.observabilityConfigProvider = observabilityConfigProvider;
    this.appConfigurationProvider = appConfigurationProvider;
    this.openTelemetrySdkProvider = openTelemetrySdkProvider;
    this.otelConfiguratorProvider = otelConfiguratorProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
    this.modifiersProvider = modifiersProvider;
  }

  @Override
  public ObservabilityWrapperImpl get() {
    // Java evaluates these arguments left to right, so the providers are asked in the order shown,
    // and any work or failure in one provider happens before the next is touched.
    return newInstance(observabilityConfigProvider.get(), appConfigurationProvider.get(), openTelemetrySdkProvider.get(), otelConfiguratorProvider.get(), coroutinesDispatcherProvider.get(), modifiersProvider.get());
  }

  /**
   * Gives the same result as calling the constructor; the factory only keeps the providers and
   * resolves nothing until get() runs.
   */
  public static ObservabilityWrapperImpl_Factory create(
      Provider<ObservabilityConfigProvider> observabilityConfigProvider,
      Provider<AppConfiguration> appConfigurationProvider,
      Provider<OpenTelemetrySdk> openTelemetrySdkProvider,
      Provider<OtelConfigurator> otelConfiguratorProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Provider<Set<Modifier>> modifiersProvider) {
    return new ObservabilityWrapperImpl_Factory(observabilityConfigProvider, appConfigurationProvider, openTelemetrySdkProvider, otelConfiguratorProvider, coroutinesDispatcherProvider, modifiersProvider);
  }

  /**
   * Values are passed through by position, so this parameter order must stay in step with the
   * ObservabilityWrapperImpl constructor and with the call in get().
   */
  public static ObservabilityWrapperImpl newInstance(
      ObservabilityConfigProvider observabilityConfigProvider,
      AppConfiguration appConfiguration, OpenTelemetrySdk openTelemetrySdk,
      OtelConfigurator otelConfigurator, CoroutinesDispatcherProvider coroutinesDispatcherProvider,
      Set<Modifier> modifiers) {
    return new ObservabilityWrapperImpl(observabilityConfigProvider, appConfiguration, openTelemetrySdk, otelConfigurator, coroutinesDispatcherProvider, modifiers);
  }
}
