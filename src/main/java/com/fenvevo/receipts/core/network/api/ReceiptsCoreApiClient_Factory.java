/*
 * Builds ReceiptsCoreApiClient instances from an OkHttpClient, a ReceiptsCoreNetworkInterceptor
 * and an EnvironmentHandler, as a Dagger Factory. The constructor and create only store the three
 * providers, and nothing is resolved then. get() asks each provider for a value and hands the
 * three results to newInstance, which calls the client's constructor.
 */
package com.fenvevo.receipts.core.network.api;

import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.receipts.core.network.common.ReceiptsCoreNetworkInterceptor;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ReceiptsCoreApiClient_Factory implements Factory<ReceiptsCoreApiClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ReceiptsCoreNetworkInterceptor> networkInterceptorProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public ReceiptsCoreApiClient_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<ReceiptsCoreNetworkInterceptor> networkInterceptorProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.networkInterceptorProvider = networkInterceptorProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public ReceiptsCoreApiClient get() {
    // Each call resolves all three providers again and builds a new client. The values go in the
    // order client, interceptor, environment handler, which is the order newInstance and the
    // constructor expect.
    return newInstance(okHttpClientProvider.get(), networkInterceptorProvider.get(), environmentHandlerProvider.get());
  }

  public static ReceiptsCoreApiClient_Factory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<ReceiptsCoreNetworkInterceptor> networkInterceptorProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new ReceiptsCoreApiClient_Factory(okHttpClientProvider, networkInterceptorProvider, environmentHandlerProvider);
  }

  public static ReceiptsCoreApiClient newInstance(OkHttpClient okHttpClient,
      ReceiptsCoreNetworkInterceptor networkInterceptor,
      EnvironmentHandler environmentHandler) {
    // Takes the objects themselves rather than providers, so it builds a client without touching
    // any Provider.
    return new ReceiptsCoreApiClient(okHttpClient, networkInterceptor, environmentHandler);
  }
}
