/*
 * Provides StubGetLoyaltySignUpUrlUseCase objects to Dagger: create() returns one shared factory,
 * and its get() constructs a new use case each time.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubGetLoyaltySignUpUrlUseCase_Factory implements Factory<StubGetLoyaltySignUpUrlUseCase> {
  @Override
  public StubGetLoyaltySignUpUrlUseCase get() {
    return newInstance();
  }

  public static StubGetLoyaltySignUpUrlUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubGetLoyaltySignUpUrlUseCase newInstance() {
    return new StubGetLoyaltySignUpUrlUseCase();
  }

  /**
   * This holder class, and so INSTANCE, is initialized on first use.
   */
  private static final class InstanceHolder {
    private static final StubGetLoyaltySignUpUrlUseCase_Factory INSTANCE = new StubGetLoyaltySignUpUrlUseCase_Factory();
  }
}
