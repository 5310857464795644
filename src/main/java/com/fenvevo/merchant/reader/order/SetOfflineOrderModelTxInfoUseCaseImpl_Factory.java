/*
 * Supplies SetOfflineOrderModelTxInfoUseCaseImpl instances to Dagger: create() wraps an OrderModel
 * provider, and get() resolves that provider and passes the model to newInstance.
 */
package com.fenvevo.merchant.reader.order;

import com.fenvevo.checkout.core.OrderModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetOfflineOrderModelTxInfoUseCaseImpl_Factory implements Factory<SetOfflineOrderModelTxInfoUseCaseImpl> {
  private final Provider<OrderModel> orderModelProvider;

  public SetOfflineOrderModelTxInfoUseCaseImpl_Factory(Provider<OrderModel> orderModelProvider) {
    this.orderModelProvider = orderModelProvider;
  }

  @Override
  public SetOfflineOrderModelTxInfoUseCaseImpl get() {
    // A new use case is built on every call, and the provider alone decides whether the OrderModel
    // is shared between them.
    return newInstance(orderModelProvider.get());
  }

  public static SetOfflineOrderModelTxInfoUseCaseImpl_Factory create(
      Provider<OrderModel> orderModelProvider) {
    return new SetOfflineOrderModelTxInfoUseCaseImpl_Factory(orderModelProvider);
  }

  public static SetOfflineOrderModelTxInfoUseCaseImpl newInstance(OrderModel orderModel) {
    return new SetOfflineOrderModelTxInfoUseCaseImpl(orderModel);
  }
}
