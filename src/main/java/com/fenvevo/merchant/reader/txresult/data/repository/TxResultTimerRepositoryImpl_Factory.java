/*
 * Supplies TxResultTimerRepositoryImpl objects to Dagger by resolving the single OrderModel
 * dependency from its provider and handing it to the constructor through newInstance.
 */
package com.fenvevo.merchant.reader.txresult.data.repository;

import com.fenvevo.checkout.core.OrderModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TxResultTimerRepositoryImpl_Factory implements Factory<TxResultTimerRepositoryImpl> {
  private final Provider<OrderModel> orderModelProvider;

  public TxResultTimerRepositoryImpl_Factory(Provider<OrderModel> orderModelProvider) {
    this.orderModelProvider = orderModelProvider;
  }

  @Override
  public TxResultTimerRepositoryImpl get() {
    // The provider is resolved on every call, so each get() builds a new repository; whether the
    // OrderModel is shared depends on the provider's own scope.
    return newInstance(orderModelProvider.get());
  }

  public static TxResultTimerRepositoryImpl_Factory create(Provider<OrderModel> orderModelProvider) {
    return new TxResultTimerRepositoryImpl_Factory(orderModelProvider);
  }

  public static TxResultTimerRepositoryImpl newInstance(OrderModel orderModel) {
    return new TxResultTimerRepositoryImpl(orderModel);
  }
}
