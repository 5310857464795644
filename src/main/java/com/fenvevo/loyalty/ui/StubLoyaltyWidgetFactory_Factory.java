/*
 * Hands Dagger one shared factory that builds a new StubLoyaltyWidgetFactory with no arguments on
 * each get() call.
 */
package com.fenvevo.loyalty.ui;

import dagger.internal.Factory;

public final class StubLoyaltyWidgetFactory_Factory implements Factory<StubLoyaltyWidgetFactory> {
  @Override
  public StubLoyaltyWidgetFactory get() {
    return newInstance();
  }

  public static StubLoyaltyWidgetFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StubLoyaltyWidgetFactory newInstance() {
    return new StubLoyaltyWidgetFactory();
  }

  /**
   * Loaded, and the shared factory built, only when create() first runs.
   */
  private static final class InstanceHolder {
    private static final StubLoyaltyWidgetFactory_Factory INSTANCE = new StubLoyaltyWidgetFactory_Factory();
  }
}
