/*
 * Supplies ReceiptsCoreRepositoryImpl instances that combine a ReceiptsCoreApiClient with a
 * UserDetailsProvider. The constructor and create only keep the two providers. Each get() resolves
 * them and forwards the results to newInstance, which calls the repository constructor, so every
 * call returns a new repository.
 */
package com.fenvevo.receipts.core.network.repository;

import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider;
import com.fenvevo.receipts.core.network.api.ReceiptsCoreApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptsCoreRepositoryImpl_Factory implements Factory<ReceiptsCoreRepositoryImpl> {
  private final Provider<ReceiptsCoreApiClient> receiptsCoreApiClientProvider;

  private final Provider<UserDetailsProvider> userDetailsProvider;

  public ReceiptsCoreRepositoryImpl_Factory(
      Provider<ReceiptsCoreApiClient> receiptsCoreApiClientProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    this.receiptsCoreApiClientProvider = receiptsCoreApiClientProvider;
    this.userDetailsProvider = userDetailsProvider;
  }

  @Override
  public ReceiptsCoreRepositoryImpl get() {
    // The API client provider is resolved here at call time, so whatever it returns for this call,
    // shared or fresh, goes into this repository.
    return newInstance(receiptsCoreApiClientProvider.get(), userDetailsProvider.get());
  }

  public static ReceiptsCoreRepositoryImpl_Factory create(
      Provider<ReceiptsCoreApiClient> receiptsCoreApiClientProvider,
      Provider<UserDetailsProvider> userDetailsProvider) {
    return new ReceiptsCoreRepositoryImpl_Factory(receiptsCoreApiClientProvider, userDetailsProvider);
  }

  public static ReceiptsCoreRepositoryImpl newInstance(
      ReceiptsCoreApiClient receiptsCoreApiClient, UserDetailsProvider userDetailsProvider) {
    return new ReceiptsCoreRepositoryImpl(receiptsCoreApiClient, userDetailsProvider);
  }
}
