/*
 * Supplies UUIDFactoryImpl objects to Dagger; get builds a new one on each call.
 */
package com.fenvevo.core.system.uuid;

import dagger.internal.Factory;

public final class UUIDFactoryImpl_Factory implements Factory<UUIDFactoryImpl> {
  @Override
  public UUIDFactoryImpl get() {
    return newInstance();
  }

  public static UUIDFactoryImpl_Factory create() {
    // The factory holds no state, so one shared instance is created when InstanceHolder is first
    // accessed.
    return InstanceHolder.INSTANCE;
  }

  public static UUIDFactoryImpl newInstance() {
    return new UUIDFactoryImpl();
  }

  public static final class InstanceHolder {
    private static final UUIDFactoryImpl_Factory INSTANCE = new UUIDFactoryImpl_Factory();

    private InstanceHolder() {
    }
  }
}
