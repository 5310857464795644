/*
 * Provides StubUpsertConsumerUseCase objects to Dagger through a single factory whose get() builds
 * a new instance every time.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubUpsertConsumerUseCase_Factory implements Factory<StubUpsertConsumerUseCase> {
  @Override
  public StubUpsertConsumerUseCase get() {
    return newInstance();
  }

  public static StubUpsertConsumerUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubUpsertConsumerUseCase newInstance() {
    return new StubUpsertConsumerUseCase();
  }

  /**
   * Lazily created on the first create() call and shared after that.
   */
  private static final class InstanceHolder {
    private static final StubUpsertConsumerUseCase_Factory INSTANCE = new StubUpsertConsumerUseCase_Factory();
  }
}
