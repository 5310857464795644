/*
 * Hands out SoloHybridPollingScheduler objects, which take no constructor arguments. create always
 * returns the one factory held in InstanceHolder, and each get builds a new scheduler.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.worker;

import dagger.internal.Factory;

public final class SoloHybridPollingScheduler_Factory implements Factory<SoloHybridPollingScheduler> {
  @Override
  public SoloHybridPollingScheduler get() {
    return newInstance();
  }

  public static SoloHybridPollingScheduler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SoloHybridPollingScheduler newInstance() {
    return new SoloHybridPollingScheduler();
  }

  /**
   * INSTANCE is built only on first access, by JVM class initialization.
   */
  public static final class InstanceHolder {
    private static final SoloHybridPollingScheduler_Factory INSTANCE = new SoloHybridPollingScheduler_Factory();

    private InstanceHolder() {
    }
  }
}
