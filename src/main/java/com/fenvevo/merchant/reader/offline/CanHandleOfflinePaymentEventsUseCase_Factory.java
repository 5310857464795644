/*
 * Produces CanHandleOfflinePaymentEventsUseCase instances for dependency injection from a single
 * PaymentEventsContract provider. create stores that provider, and get resolves it on each call
 * before handing the contract to newInstance.
 */
package com.fenvevo.merchant.reader.offline;

import com.fenvevo.contract.contracts.PaymentEventsContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CanHandleOfflinePaymentEventsUseCase_Factory implements Factory<CanHandleOfflinePaymentEventsUseCase> {
  private final Provider<PaymentEventsContract> paymentEventsContractProvider;

  public CanHandleOfflinePaymentEventsUseCase_Factory(
      Provider<PaymentEventsContract> paymentEventsContractProvider) {
    this.paymentEventsContractProvider = paymentEventsContractProvider;
  }

  @Override
  public CanHandleOfflinePaymentEventsUseCase get() {
    // Nothing is cached here, so every call yields a new use case object even if the provider
    // returns the same contract each time.
    return newInstance(paymentEventsContractProvider.get());
  }

  public static CanHandleOfflinePaymentEventsUseCase_Factory create(
      Provider<PaymentEventsContract> paymentEventsContractProvider) {
    return new CanHandleOfflinePaymentEventsUseCase_Factory(paymentEventsContractProvider);
  }

  public static CanHandleOfflinePaymentEventsUseCase newInstance(
      PaymentEventsContract paymentEventsContract) {
    return new CanHandleOfflinePaymentEventsUseCase(paymentEventsContract);
  }
}
