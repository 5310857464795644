/*
 * Constructs RequestReceiptByTransactionCodeUseCase directly through its constructor, resolving
 * its ReceiptsCoreRepository from a stored provider only when get() is called.
 */
package com.fenvevo.receipts.core.domain;

import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RequestReceiptByTransactionCodeUseCase_Factory implements Factory<RequestReceiptByTransactionCodeUseCase> {
  private final Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider;

  public RequestReceiptByTransactionCodeUseCase_Factory(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    this.receiptsCoreRepositoryProvider = receiptsCoreRepositoryProvider;
  }

  @Override
  public RequestReceiptByTransactionCodeUseCase get() {
    // Builds a new use case on each call after asking the provider for the repository again; the
    // factory keeps no instance.
    return newInstance(receiptsCoreRepositoryProvider.get());
  }

  public static RequestReceiptByTransactionCodeUseCase_Factory create(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    return new RequestReceiptByTransactionCodeUseCase_Factory(receiptsCoreRepositoryProvider);
  }

  /**
   * Static path for callers that already hold a repository; like get(), it returns a new object
   * every time.
   */
  public static RequestReceiptByTransactionCodeUseCase newInstance(
      ReceiptsCoreRepository receiptsCoreRepository) {
    return new RequestReceiptByTransactionCodeUseCase(receiptsCoreRepository);
  }
}
