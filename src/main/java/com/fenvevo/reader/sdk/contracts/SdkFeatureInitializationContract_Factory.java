/*
 * Supplies SdkFeatureInitializationContract through Dagger. The contract takes no arguments, so
 * get() just calls newInstance and returns a new object each time.
 */
package com.fenvevo.reader.sdk.contracts;

import dagger.internal.Factory;

public final class SdkFeatureInitializationContract_Factory implements Factory<SdkFeatureInitializationContract> {
  @Override
  public SdkFeatureInitializationContract get() {
    return newInstance();
  }

  public static SdkFeatureInitializationContract_Factory create() {
    // The factory holds no state, so one shared instance serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static SdkFeatureInitializationContract newInstance() {
    return new SdkFeatureInitializationContract();
  }

  public static final class InstanceHolder {
    private static final SdkFeatureInitializationContract_Factory INSTANCE = new SdkFeatureInitializationContract_Factory();

    private InstanceHolder() {
    }
  }
}
