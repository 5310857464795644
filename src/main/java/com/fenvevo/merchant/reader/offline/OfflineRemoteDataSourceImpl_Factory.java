/*
 * Builds OfflineRemoteDataSourceImpl for dependency injection from three providers: an
 * AuthTokenProvider, an OfflineApiProvider and an OfflinePaymentApiProvider. create and the
 * constructor only keep the providers. get resolves all three on each call and passes them in that
 * order to newInstance, which calls the constructor.
 */
package com.fenvevo.merchant.reader.offline;

import com.fenvevo.merchant.reader.offline.network.providers.OfflineApiProvider;
import com.fenvevo.merchant.reader.offline.network.providers.OfflinePaymentApiProvider;
import com.fenvevo.merchant.reader.offline.providers.AuthTokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineRemoteDataSourceImpl_Factory implements Factory<OfflineRemoteDataSourceImpl> {
  /**
   * Provider of the AuthTokenProvider that is handed to the data source as its first constructor
   * argument.
   */
  private final Provider<AuthTokenProvider> getAuthTokenProvider;

  private final Provider<OfflineApiProvider> offlineApiProvider;

  private final Provider<OfflinePaymentApiProvider> offlinePaymentApiProvider;

  public OfflineRemoteDataSourceImpl_Factory(Provider<AuthTokenProvider> getAuthTokenProvider,
      Provider<OfflineApiProvider> offlineApiProvider,
      Provider<OfflinePaymentApiProvider> offlinePaymentApiProvider) {
    this.getAuthTokenProvider = getAuthTokenProvider;
    this.offlineApiProvider = offlineApiProvider;
    this.offlinePaymentApiProvider = offlinePaymentApiProvider;
  }

  @Override
  public OfflineRemoteDataSourceImpl get() {
    // Resolution order is auth token, then API, then payment API, which matches the constructor's
    // parameter order.
    return newInstance(getAuthTokenProvider.get(), offlineApiProvider.get(), offlinePaymentApiProvider.get());
  }

  public static OfflineRemoteDataSourceImpl_Factory create(
      Provider<AuthTokenProvider> getAuthTokenProvider,
      Provider<OfflineApiProvider> offlineApiProvider,
      Provider<OfflinePaymentApiProvider> offlinePaymentApiProvider) {
    return new OfflineRemoteDataSourceImpl_Factory(getAuthTokenProvider, offlineApiProvider, offlinePaymentApiProvider);
  }

  public static OfflineRemoteDataSourceImpl newInstance(AuthTokenProvider getAuthToken,
      OfflineApiProvider offlineApiProvider, OfflinePaymentApiProvider offlinePaymentApiProvider) {
    return new OfflineRemoteDataSourceImpl(getAuthToken, offlineApiProvider, offlinePaymentApiProvider);
  }
}
