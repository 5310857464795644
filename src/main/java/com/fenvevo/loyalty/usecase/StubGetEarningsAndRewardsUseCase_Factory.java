/*
 * Hands Dagger one shared factory that builds a new StubGetEarningsAndRewardsUseCase with no
 * arguments on each get() call, so no instance is reused.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubGetEarningsAndRewardsUseCase_Factory implements Factory<StubGetEarningsAndRewardsUseCase> {
  @Override
  public StubGetEarningsAndRewardsUseCase get() {
    return newInstance();
  }

  public static StubGetEarningsAndRewardsUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubGetEarningsAndRewardsUseCase newInstance() {
    return new StubGetEarningsAndRewardsUseCase();
  }

  /**
   * Initialized by the JVM on the first create() call, not when the outer class loads.
   */
  private static final class InstanceHolder {
    private static final StubGetEarningsAndRewardsUseCase_Factory INSTANCE = new StubGetEarningsAndRewardsUseCase_Factory();
  }
}
