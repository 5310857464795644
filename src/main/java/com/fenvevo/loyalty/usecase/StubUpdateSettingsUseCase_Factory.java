/*
 * Hands Dagger one shared factory for StubUpdateSettingsUseCase; each get() call constructs a new
 * instance through newInstance().
 */
package com.fenvevo.loyalty.usecase;

import dagger.internal.Factory;

public final class StubUpdateSettingsUseCase_Factory implements Factory<StubUpdateSettingsUseCase> {
  @Override
  public StubUpdateSettingsUseCase get() {
    return newInstance();
  }

  public static StubUpdateSettingsUseCase_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubUpdateSettingsUseCase newInstance() {
    return new StubUpdateSettingsUseCase();
  }

  /**
   * The JVM initializes this class, and thus INSTANCE, only when create() first runs.
   */
  private static final class InstanceHolder {
    private static final StubUpdateSettingsUseCase_Factory INSTANCE = new StubUpdateSettingsUseCase_Factory();
  }
}
