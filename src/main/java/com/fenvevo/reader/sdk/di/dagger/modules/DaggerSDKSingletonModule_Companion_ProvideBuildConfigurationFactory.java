/*
 * Supplies the build configuration to Dagger by forwarding to the companion method of
 * DaggerSDKSingletonModule; the factory holds no state, so one shared instance serves every
 * caller.
 */
package com.fenvevo.reader.sdk.di.dagger.modules;

import com.fenvevo.core.system.config.BuildConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory implements Factory<BuildConfiguration> {
  @Override
  public BuildConfiguration get() {
    return provideBuildConfiguration();
  }

  public static DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory create() {
    // Returns the same shared factory on each call; the JVM initializes the holder class only
    // once, when it is first accessed.
    return InstanceHolder.INSTANCE;
  }

  public static BuildConfiguration provideBuildConfiguration() {
    // Throws NullPointerException if the module method returns null, so get() never hands out
    // null.
    return Preconditions.checkNotNullFromProvides(DaggerSDKSingletonModule.Companion.provideBuildConfiguration());
  }

  public static final class InstanceHolder {
    private static final DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory INSTANCE = new DaggerSDKSingletonModule_Companion_ProvideBuildConfigurationFactory();

    private InstanceHolder() {
    }
  }
}
