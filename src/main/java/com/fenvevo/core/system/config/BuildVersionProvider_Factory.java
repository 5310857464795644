/*
 * Dagger factory for the dependency-free BuildVersionProvider. create returns one shared factory
 * from the lazily loaded InstanceHolder, and each get builds a new instance.
 */
package com.fenvevo.core.system.config;

import dagger.internal.Factory;

public final class BuildVersionProvider_Factory implements Factory<BuildVersionProvider> {
  @Override
  public BuildVersionProvider get() {
    return newInstance();
  }

  public static BuildVersionProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BuildVersionProvider newInstance() {
    return new BuildVersionProvider();
  }

  public static final class InstanceHolder {
    private static final BuildVersionProvider_Factory INSTANCE = new BuildVersionProvider_Factory();

    private InstanceHolder() {
    }
  }
}
