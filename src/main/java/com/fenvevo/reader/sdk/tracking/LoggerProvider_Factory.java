/*
 * Creates LoggerProvider objects through its no-argument constructor, using one shared stateless
 * factory.
 */
package com.fenvevo.reader.sdk.tracking;

import dagger.internal.Factory;

public final class LoggerProvider_Factory implements Factory<LoggerProvider> {
  @Override
  public LoggerProvider get() {
    return newInstance();
  }

  public static LoggerProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LoggerProvider newInstance() {
    // Builds a new LoggerProvider on every call, including each get(); nothing is cached here.
    return new LoggerProvider();
  }

  public static final class InstanceHolder {
    private static final LoggerProvider_Factory INSTANCE = new LoggerProvider_Factory();

    private InstanceHolder() {
    }
  }
}
