/*
 * Supplies ReceiptsCoreNetworkInterceptor instances built from DeviceInformation and a
 * TokenProvider. The two providers are only stored at construction. get() resolves both on each
 * call and passes them to newInstance, which runs the interceptor's constructor, so each get()
 * yields a new interceptor.
 */
package com.fenvevo.receipts.core.network.common;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.identity.auth.api.token.provider.TokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptsCoreNetworkInterceptor_Factory implements Factory<ReceiptsCoreNetworkInterceptor> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<TokenProvider> tokenProvider;

  public ReceiptsCoreNetworkInterceptor_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<TokenProvider> tokenProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public ReceiptsCoreNetworkInterceptor get() {
    // Device information is resolved before the token provider, which matches newInstance's
    // parameter order.
    return newInstance(deviceInformationProvider.get(), tokenProvider.get());
  }

  public static ReceiptsCoreNetworkInterceptor_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<TokenProvider> tokenProvider) {
    return new ReceiptsCoreNetworkInterceptor_Factory(deviceInformationProvider, tokenProvider);
  }

  public static ReceiptsCoreNetworkInterceptor newInstance(DeviceInformation deviceInformation,
      TokenProvider tokenProvider) {
    return new ReceiptsCoreNetworkInterceptor(deviceInformation, tokenProvider);
  }
}
