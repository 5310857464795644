/*
 * Supplies StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase objects to Dagger; the factory holds
 * no state, so create() can return one shared copy while get() still builds a new use case on each
 * call.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase_Factory implements Factory<StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase> {
  @Override
  public StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase get() {
    return newInstance();
  }

  public static StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase newInstance() {
    return new StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase();
  }

  /**
   * Initialized only when create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase_Factory INSTANCE = new StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase_Factory();
  }
}
