/*
 * Builds JsonRpcHttpReaderClient instances for dependency injection from one Provider per
 * constructor argument. The constructor only stores the providers. get() pulls a value from each
 * provider on every call and passes them to newInstance, which calls the client's constructor in
 * the same argument order. Each get() therefore makes a new client, and whether the dependencies
 * are shared between clients depends only on the providers' own scopes. The static create method
 * builds the factory from the same nine providers. Any change to the client's constructor needs
 * matching changes to the fields, to both static methods and to the argument order in get().
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.util.ResourceProvider;
import com.fenvevo.base.network.helper.GetDefaultUserAgentUseCase;
import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class JsonRpcHttpReaderClient_Factory implements Factory<JsonRpcHttpReaderClient> {
  // One provider field per constructor argument of the client, each read only in get().
  private final Provider<Analytics> analyticsTrackerProvider;

  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  private final Provider<ResourceProvider> resourceProvider;

  private final Provider<JsonRpcLogger> jsonRpcLoggerProvider;

  // The client this supplies is copied by the client constructor through newBuilder, not used
  // directly.
  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<GetDefaultUserAgentUseCase> getDefaultUserAgentUseCaseProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  private final Provider<OrderModel> orderModelProvider;

  // Only stores the providers; no provider is called until get() runs.
  public JsonRpcHttpReaderClient_Factory(Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<ResourceProvider> resourceProvider, Provider<JsonRpcLogger> jsonRpcLoggerProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<GetDefaultUserAgentUseCase> getDefaultUserAgentUseCaseProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider,
      Provider<OrderModel> orderModelProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.resourceProvider = resourceProvider;
    this.jsonRpcLoggerProvider = jsonRpcLoggerProvider;
    this.httpClientProvider = httpClientProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.getDefaultUserAgentUseCaseProvider = getDefaultUserAgentUseCaseProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
    this.orderModelProvider = orderModelProvider;
  }

  // Calls every provider afresh on each invocation, so two get() calls return two distinct
  // clients.
  @Override
  public JsonRpcHttpReaderClient get() {
    return newInstance(analyticsTrackerProvider.get(), observabilityAdapterProvider.get(), resourceProvider.get(), jsonRpcLoggerProvider.get(), httpClientProvider.get(), deviceInformationProvider.get(), getDefaultUserAgentUseCaseProvider.get(), environmentHandlerProvider.get(), orderModelProvider.get());
  }

  // Same result as the constructor, offered as a static entry point taking providers in identical
  // order.
  public static JsonRpcHttpReaderClient_Factory create(
      Provider<Analytics> analyticsTrackerProvider,
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider,
      Provider<ResourceProvider> resourceProvider, Provider<JsonRpcLogger> jsonRpcLoggerProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<GetDefaultUserAgentUseCase> getDefaultUserAgentUseCaseProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider,
      Provider<OrderModel> orderModelProvider) {
    return new JsonRpcHttpReaderClient_Factory(analyticsTrackerProvider, observabilityAdapterProvider, resourceProvider, jsonRpcLoggerProvider, httpClientProvider, deviceInformationProvider, getDefaultUserAgentUseCaseProvider, environmentHandlerProvider, orderModelProvider);
  }

  // Creates the client directly from ready instances; the argument order must match the client
  // constructor exactly, since several positions share no type checks beyond their own class.
  public static JsonRpcHttpReaderClient newInstance(Analytics analyticsTracker,
      ReaderObservabilityAdapterApi observabilityAdapter, ResourceProvider resourceProvider,
      JsonRpcLogger jsonRpcLogger, OkHttpClient okHttpClient, DeviceInformation deviceInformation,
      GetDefaultUserAgentUseCase getDefaultUserAgentUseCase,
      EnvironmentHandler environmentHandler, OrderModel orderModel) {
    return new JsonRpcHttpReaderClient(analyticsTracker, observabilityAdapter, resourceProvider, jsonRpcLogger, okHttpClient, deviceInformation, getDefaultUserAgentUseCase, environmentHandler, orderModel);
  }
}
