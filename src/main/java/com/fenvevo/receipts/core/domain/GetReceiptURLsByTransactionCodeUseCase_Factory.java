/*
 * Constructs GetReceiptURLsByTransactionCodeUseCase directly through its constructor, taking the
 * ReceiptsCoreRepository from a stored provider at the moment get() runs.
 */
package com.fenvevo.receipts.core.domain;

import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetReceiptURLsByTransactionCodeUseCase_Factory implements Factory<GetReceiptURLsByTransactionCodeUseCase> {
  private final Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider;

  public GetReceiptURLsByTransactionCodeUseCase_Factory(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    this.receiptsCoreRepositoryProvider = receiptsCoreRepositoryProvider;
  }

  @Override
  public GetReceiptURLsByTransactionCodeUseCase get() {
    // Every call resolves the repository again and builds a new use case; no instance is kept
    // here.
    return newInstance(receiptsCoreRepositoryProvider.get());
  }

  public static GetReceiptURLsByTransactionCodeUseCase_Factory create(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    return new GetReceiptURLsByTransactionCodeUseCase_Factory(receiptsCoreRepositoryProvider);
  }

  /**
   * No null check is applied to the result, because a constructor call cannot return null.
   */
  public static GetReceiptURLsByTransactionCodeUseCase newInstance(
      ReceiptsCoreRepository receiptsCoreRepository) {
    return new GetReceiptURLsByTransactionCodeUseCase(receiptsCoreRepository);
  }
}
