/*
 * Creates StubUpdateLoyaltySchemeUseCase objects for Dagger; the no-argument constructor is
 * reached through newInstance(), which get() calls each time, so every request yields a new
 * object.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubUpdateLoyaltySchemeUseCase_Factory implements Factory<StubUpdateLoyaltySchemeUseCase> {
  @Override
  public StubUpdateLoyaltySchemeUseCase get() {
    return newInstance();
  }

  public static StubUpdateLoyaltySchemeUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubUpdateLoyaltySchemeUseCase newInstance() {
    return new StubUpdateLoyaltySchemeUseCase();
  }

  /**
   * Built on first use of create().
   */
  private static final class InstanceHolder {
    private static final StubUpdateLoyaltySchemeUseCase_Factory INSTANCE = new StubUpdateLoyaltySchemeUseCase_Factory();
  }
}
