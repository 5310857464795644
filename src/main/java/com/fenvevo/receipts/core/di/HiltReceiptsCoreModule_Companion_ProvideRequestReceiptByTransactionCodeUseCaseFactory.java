/*
 * Provides RequestReceiptByTransactionCodeUseCase through the companion method of
 * HiltReceiptsCoreModule. get() takes a ReceiptsCoreRepository from the stored provider and passes
 * it to that method, then rejects a null result before returning. Nothing is cached, so each call
 * goes through the module again.
 */
package com.fenvevo.receipts.core.di;

import com.fenvevo.receipts.core.domain.RequestReceiptByTransactionCodeUseCase;
import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReceiptsCoreModule_Companion_ProvideRequestReceiptByTransactionCodeUseCaseFactory implements Factory<RequestReceiptByTransactionCodeUseCase> {
  /**
   * Read on every get(); repository reuse depends entirely on how this provider was scoped by
   * whoever called create().
   */
  private final Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider;

  public HiltReceiptsCoreModule_Companion_ProvideRequestReceiptByTransactionCodeUseCaseFactory(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    this.receiptsCoreRepositoryProvider = receiptsCoreRepositoryProvider;
  }

  @Override
  public RequestReceiptByTransactionCodeUseCase get() {
    // Routes through the static method so factory callers and direct callers share the same
    // non-null rule.
    return provideRequestReceiptByTransactionCodeUseCase(receiptsCoreRepositoryProvider.get());
  }

  public static HiltReceiptsCoreModule_Companion_ProvideRequestReceiptByTransactionCodeUseCaseFactory create(
      Provider<ReceiptsCoreRepository> receiptsCoreRepositoryProvider) {
    return new HiltReceiptsCoreModule_Companion_ProvideRequestReceiptByTransactionCodeUseCaseFactory(receiptsCoreRepositoryProvider);
  }

  public static RequestReceiptByTransactionCodeUseCase provideRequestReceiptByTransactionCodeUseCase(
      ReceiptsCoreRepository receiptsCoreRepository) {
    // Throws NullPointerException if the module's companion method returns null, which stops a
    // null use case from being injected.
    return Preconditions.checkNotNullFromProvides(HiltReceiptsCoreModule.Companion.provideRequestReceiptByTransactionCodeUseCase(receiptsCoreRepository));
  }
}
