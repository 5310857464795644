/*
 * Supplies GetOfflineOrderModelTransactionInfoUseCaseImpl instances to Dagger from one OrderModel
 * provider, which is stored untouched and resolved only when get() runs.
 */
package com.fenvevo.merchant.reader.order;

import com.fenvevo.checkout.core.OrderModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOfflineOrderModelTransactionInfoUseCaseImpl_Factory implements Factory<GetOfflineOrderModelTransactionInfoUseCaseImpl> {
  private final Provider<OrderModel> orderModelProvider;

  public GetOfflineOrderModelTransactionInfoUseCaseImpl_Factory(
      Provider<OrderModel> orderModelProvider) {
    this.orderModelProvider = orderModelProvider;
  }

  @Override
  public GetOfflineOrderModelTransactionInfoUseCaseImpl get() {
    // Each call resolves the provider afresh and builds a new use case, so no instance is cached
    // here.
    return newInstance(orderModelProvider.get());
  }

  public static GetOfflineOrderModelTransactionInfoUseCaseImpl_Factory create(
      Provider<OrderModel> orderModelProvider) {
    return new GetOfflineOrderModelTransactionInfoUseCaseImpl_Factory(orderModelProvider);
  }

  /**
   * Direct construction path for callers that already hold an OrderModel, skipping the provider.
   */
  public static GetOfflineOrderModelTransactionInfoUseCaseImpl newInstance(
      OrderModel orderModel) {
    return new GetOfflineOrderModelTransactionInfoUseCaseImpl(orderModel);
  }
}
