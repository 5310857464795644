/*
 * Wraps an OkHttpClient provider so dependency injection can build OfflineOkHttpProvider objects.
 * get asks the provider for a client on each call, and newInstance passes it to the constructor.
 */
package com.fenvevo.merchant.reader.offline;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OfflineOkHttpProvider_Factory implements Factory<OfflineOkHttpProvider> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public OfflineOkHttpProvider_Factory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OfflineOkHttpProvider get() {
    return newInstance(okHttpClientProvider.get());
  }

  public static OfflineOkHttpProvider_Factory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new OfflineOkHttpProvider_Factory(okHttpClientProvider);
  }

  /**
   * Bypasses the stored provider, for callers that already hold an OkHttpClient.
   */
  public static OfflineOkHttpProvider newInstance(OkHttpClient okHttpClient) {
    return new OfflineOkHttpProvider(okHttpClient);
  }
}
