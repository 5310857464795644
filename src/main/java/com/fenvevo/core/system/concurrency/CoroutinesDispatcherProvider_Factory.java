/*
 * Dagger factory for CoroutinesDispatcherProvider, which takes no dependencies. create hands out
 * one shared factory held by the lazily loaded InstanceHolder, and every get call builds a new
 * provider through newInstance.
 */
package com.fenvevo.core.system.concurrency;

import dagger.internal.Factory;

public final class CoroutinesDispatcherProvider_Factory implements Factory<CoroutinesDispatcherProvider> {
  @Override
  public CoroutinesDispatcherProvider get() {
    return newInstance();
  }

  public static CoroutinesDispatcherProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutinesDispatcherProvider newInstance() {
    return new CoroutinesDispatcherProvider();
  }

  public static final class InstanceHolder {
    private static final CoroutinesDispatcherProvider_Factory INSTANCE = new CoroutinesDispatcherProvider_Factory();

    private InstanceHolder() {
    }
  }
}
