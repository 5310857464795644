/*
 * Provides GetReceiptURLsByTransactionCodeUseCase through the companion method of
 * HiltReceiptsCoreModule. get() resolves a ReceiptsCoreRepository from the stored provider and
 * hands it to that method, and the result is checked for null before it is returned. Each call
 * repeats the whole path.
 */
package com.fenvevo.receipts.core.di;

import com.fenvevo.receipts.core.domain.GetReceiptURLsByTransactionCodeUseCase;
import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReceiptsCoreModule_Companion_ProvideGetReceiptURLsByTransactionCodeUseCaseFactory implements Factory<GetReceiptURLsByTransactionCodeUseCase> {
  /**
   * Resolved on each get(), so whether the repository is shared follows the scope of the provider
   * passed to create().
   */
  private final Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider;

  public HiltReceiptsCoreModule_Companion_ProvideGetReceiptURLsByTransactionCodeUseCaseFactory(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    this.receiptsCoreRepositoryProvider = receiptsCoreRepositoryProvider;
  }

  @Override
  public GetReceiptURLsByTransactionCodeUseCase get() {
    // Delegates to the static method so the factory path and direct static callers go through the
    // same null check.
    return provideGetReceiptURLsByTransactionCodeUseCase(receiptsCoreRepositoryProvider.get());
  }

  public static HiltReceiptsCoreModule_Companion_ProvideGetReceiptURLsByTransactionCodeUseCaseFactory create(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    return new HiltReceiptsCoreModule_Companion_ProvideGetReceiptURLsByTransactionCodeUseCaseFactory(receiptsCoreRepositoryProvider);
  }

  public static GetReceiptURLsByTransactionCodeUseCase provideGetReceiptURLsByTransactionCodeUseCase(
      ReceiptsCoreRepository receiptsCoreRepository) {
    // Wraps the module result in checkNotNullFromProvides, which throws NullPointerException if
    // the module method returned null.
    return Preconditions.checkNotNullFromProvides(HiltReceiptsCoreModule.Companion.provideGetReceiptURLsByTransactionCodeUseCase(receiptsCoreRepository));
  }
}
