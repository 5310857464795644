/*
 * Lets Dagger obtain StubGetSettingsUseCase objects; get() delegates to newInstance(), which
 * constructs a new one per call.
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubGetSettingsUseCase_Factory implements Factory<StubGetSettingsUseCase> {
  @Override
  public StubGetSettingsUseCase get() {
    return newInstance();
  }

  public static StubGetSettingsUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubGetSettingsUseCase newInstance() {
    return new StubGetSettingsUseCase();
  }

  /**
   * Created once, on the first create() call, and reused afterwards.
   */
  private static final class InstanceHolder {
    private static final StubGetSettingsUseCase_Factory INSTANCE = new StubGetSettingsUseCase_Factory();
  }
}
