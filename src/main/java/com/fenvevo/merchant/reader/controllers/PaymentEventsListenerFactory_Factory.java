/*
 * Produces a PaymentEventsListenerFactory from two PaymentEventsListener sources and an
 * IsOfflineSessionActiveUseCase. Both listeners and the use case are resolved on every get() and
 * handed over together. This code never invokes the use case, so any online/offline choice happens
 * outside it.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PaymentEventsListenerFactory_Factory implements Factory<PaymentEventsListenerFactory> {
  /**
   * This field and the next share one type and are told apart only by position. Swapping their
   * order in create, the constructor or get() would compile cleanly but exchange the online and
   * offline listeners.
   */
  private final Provider<PaymentEventsListener> paymentEventsOnlineProvider;

  private final Provider<PaymentEventsListener> paymentEventsOfflineProvider;

  private final Provider<IsOfflineSessionActiveUseCase> isOfflineSessionActiveProvider;

  public PaymentEventsListenerFactory_Factory(
      Provider<PaymentEventsListener> paymentEventsOnlineProvider,
      Provider<PaymentEventsListener> paymentEventsOfflineProvider,
      Provider<IsOfflineSessionActiveUseCase> isOfflineSessionActiveProvider) {
    this.paymentEventsOnlineProvider = paymentEventsOnlineProvider;
    this.paymentEventsOfflineProvider = paymentEventsOfflineProvider;
    this.isOfflineSessionActiveProvider = isOfflineSessionActiveProvider;
  }

  @Override
  public PaymentEventsListenerFactory get() {
    // Both listeners are requested on each call, whatever the offline-session state, because
    // nothing here picks between them.
    return newInstance(paymentEventsOnlineProvider.get(), paymentEventsOfflineProvider.get(), isOfflineSessionActiveProvider.get());
  }

  public static PaymentEventsListenerFactory_Factory create(
      Provider<PaymentEventsListener> paymentEventsOnlineProvider,
      Provider<PaymentEventsListener> paymentEventsOfflineProvider,
      Provider<IsOfflineSessionActiveUseCase> isOfflineSessionActiveProvider) {
    return new PaymentEventsListenerFactory_Factory(paymentEventsOnlineProvider, paymentEventsOfflineProvider, isOfflineSessionActiveProvider);
  }

  public static PaymentEventsListenerFactory newInstance(
      PaymentEventsListener paymentEventsOnline, PaymentEventsListener paymentEventsOffline,
      IsOfflineSessionActiveUseCase isOfflineSessionActive) {
    return new PaymentEventsListenerFactory(paymentEventsOnline, paymentEventsOffline, isOfflineSessionActive);
  }
}
