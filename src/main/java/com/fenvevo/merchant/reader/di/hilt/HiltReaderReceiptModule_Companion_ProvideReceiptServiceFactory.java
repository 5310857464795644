/*
 * Builds the ReceiptsService by passing two receipt use cases to the receipt module companion's
 * provideReceiptService. One use case gets receipt URLs by transaction code and the other requests
 * a receipt by transaction code. Providers for both are stored at construction and resolved only
 * when get() runs, URL lookup first. The static provideReceiptService rejects a null result with
 * NullPointerException, so injected code can rely on a non-null service. No instance is kept, so
 * each get() asks the module again unless the component scopes the binding.
 */
package com.fenvevo.merchant.reader.di.hilt;

import com.fenvevo.receipts.core.ReceiptsService;
import com.fenvevo.receipts.core.domain.GetReceiptURLsByTransactionCodeUseCase;
import com.fenvevo.receipts.core.domain.RequestReceiptByTransactionCodeUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReaderReceiptModule_Companion_ProvideReceiptServiceFactory implements Factory<ReceiptsService> {
  private final Provider<GetReceiptURLsByTransactionCodeUseCase> getReceiptURLsByTransactionCodeUseCaseProvider;

  private final Provider<RequestReceiptByTransactionCodeUseCase> requestReceiptByTransactionCodeUseCaseProvider;

  public HiltReaderReceiptModule_Companion_ProvideReceiptServiceFactory(
      Provider<GetReceiptURLsByTransactionCodeUseCase> getReceiptURLsByTransactionCodeUseCaseProvider,
      Provider<RequestReceiptByTransactionCodeUseCase> requestReceiptByTransactionCodeUseCaseProvider) {
    this.getReceiptURLsByTransactionCodeUseCaseProvider = getReceiptURLsByTransactionCodeUseCaseProvider;
    this.requestReceiptByTransactionCodeUseCaseProvider = requestReceiptByTransactionCodeUseCaseProvider;
  }

  @Override
  public ReceiptsService get() {
    return provideReceiptService(getReceiptURLsByTransactionCodeUseCaseProvider.get(), requestReceiptByTransactionCodeUseCaseProvider.get());
  }

  public static HiltReaderReceiptModule_Companion_ProvideReceiptServiceFactory create(
      Provider<GetReceiptURLsByTransactionCodeUseCase> getReceiptURLsByTransactionCodeUseCaseProvider,
      Provider<RequestReceiptByTransactionCodeUseCase> requestReceiptByTransactionCodeUseCaseProvider) {
    return new HiltReaderReceiptModule_Companion_ProvideReceiptServiceFactory(getReceiptURLsByTransactionCodeUseCaseProvider, requestReceiptByTransactionCodeUseCaseProvider);
  }

  public static ReceiptsService provideReceiptService(
      GetReceiptURLsByTransactionCodeUseCase getReceiptURLsByTransactionCodeUseCase,
      RequestReceiptByTransactionCodeUseCase requestReceiptByTransactionCodeUseCase) {
    // The null check covers only the returned service. The two use case arguments are passed to
    // the module unchecked.
    return Preconditions.checkNotNullFromProvides(HiltReaderReceiptModule.Companion.provideReceiptService(getReceiptURLsByTransactionCodeUseCase, requestReceiptByTransactionCodeUseCase));
  }
}
