/*
 * Gives Dagger a single stateless factory; each get() goes through newInstance() and returns a new
 * StubGetLoyaltySchemeUseCase.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubGetLoyaltySchemeUseCase_Factory implements Factory<StubGetLoyaltySchemeUseCase> {
  @Override
  public StubGetLoyaltySchemeUseCase get() {
    return newInstance();
  }

  public static StubGetLoyaltySchemeUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubGetLoyaltySchemeUseCase newInstance() {
    return new StubGetLoyaltySchemeUseCase();
  }

  /**
   * The shared factory is built lazily, when create() first touches this holder.
   */
  private static final class InstanceHolder {
    private static final StubGetLoyaltySchemeUseCase_Factory INSTANCE = new StubGetLoyaltySchemeUseCase_Factory();
  }
}
