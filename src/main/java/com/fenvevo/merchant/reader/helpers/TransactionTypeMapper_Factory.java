/*
 * Supplies TransactionTypeMapper objects for Dagger from one provider of
 * IsOfflineSessionActiveUseCase. That provider is stored under the field name
 * isOfflinePaymentProvider. Each get() resolves it and builds a new mapper through newInstance.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionTypeMapper_Factory implements Factory<TransactionTypeMapper> {
  private final Provider<IsOfflineSessionActiveUseCase> isOfflinePaymentProvider;

  public TransactionTypeMapper_Factory(Provider<IsOfflineSessionActiveUseCase> isOfflinePaymentProvider) {
    this.isOfflinePaymentProvider = isOfflinePaymentProvider;
  }

  @Override
  public TransactionTypeMapper get() {
    // Every call asks the provider again and returns a separate mapper, because nothing is cached
    // here.
    return newInstance(isOfflinePaymentProvider.get());
  }

  public static TransactionTypeMapper_Factory create(
      Provider<IsOfflineSessionActiveUseCase> isOfflinePaymentProvider) {
    return new TransactionTypeMapper_Factory(isOfflinePaymentProvider);
  }

  public static TransactionTypeMapper newInstance(IsOfflineSessionActiveUseCase isOfflinePayment) {
    return new TransactionTypeMapper(isOfflinePayment);
  }
}
