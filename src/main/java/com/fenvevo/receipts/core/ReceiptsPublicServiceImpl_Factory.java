/*
 * Assembles ReceiptsPublicServiceImpl from its two use cases. get() resolves both use cases from
 * their providers, the URL lookup one first and then the request one, and passes them to
 * newInstance, which calls the constructor directly. The factory caches nothing, so each get()
 * yields a new service unless an enclosing scope caches it.
 */
package com.fenvevo.receipts.core;

import com.fenvevo.receipts.core.domain.GetReceiptURLsByTransactionCodeUseCase;
import com.fenvevo.receipts.core.domain.RequestReceiptByTransactionCodeUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiptsPublicServiceImpl_Factory implements Factory<ReceiptsPublicServiceImpl> {
  /**
   * Providers are stored instead of values so each dependency is resolved only when get() runs,
   * not when the factory is built.
   */
  private final Provider<GetReceiptURLsByTransactionCodeUseCase> getReceiptURLsByTransactionCodeUseCaseProvider;

  private final Provider<RequestReceiptByTransactionCodeUseCase> requestReceiptByTransactionCodeUseCaseProvider;

  public ReceiptsPublicServiceImpl_Factory(
      Provider<GetReceiptURLsByTransactionCodeUseCase> getReceiptURLsByTransactionCodeUseCaseProvider,
      Provider<RequestReceiptByTransactionCodeUseCase> requestReceiptByTransactionCodeUseCaseProvider) {
    this.getReceiptURLsByTransactionCodeUseCaseProvider = getReceiptURLsByTransactionCodeUseCaseProvider;
    this.requestReceiptByTransactionCodeUseCaseProvider = requestReceiptByTransactionCodeUseCaseProvider;
  }

  @Override
  public ReceiptsPublicServiceImpl get() {
    // The argument order must match the constructor: the URL lookup use case first, the request
    // use case second.
    return newInstance(getReceiptURLsByTransactionCodeUseCaseProvider.get(), requestReceiptByTransactionCodeUseCaseProvider.get());
  }

  public static ReceiptsPublicServiceImpl_Factory create(
      Provider<GetReceiptURLsByTransactionCodeUseCase> getReceiptURLsByTransactionCodeUseCaseProvider,
      Provider<RequestReceiptByTransactionCodeUseCase> requestReceiptByTransactionCodeUseCaseProvider) {
    return new ReceiptsPublicServiceImpl_Factory(getReceiptURLsByTransactionCodeUseCaseProvider, requestReceiptByTransactionCodeUseCaseProvider);
  }

  /**
   * Static entry point for callers that already hold both use cases; it returns a new service on
   * each call and does no null checks of its own.
   */
  public static ReceiptsPublicServiceImpl newInstance(
      GetReceiptURLsByTransactionCodeUseCase getReceiptURLsByTransactionCodeUseCase,
      RequestReceiptByTransactionCodeUseCase requestReceiptByTransactionCodeUseCase) {
    return new ReceiptsPublicServiceImpl(getReceiptURLsByTransactionCodeUseCase, requestReceiptByTransactionCodeUseCase);
  }
}
