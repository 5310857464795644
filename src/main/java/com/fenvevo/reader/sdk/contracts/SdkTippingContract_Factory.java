/*
 * Supplies SdkTippingContract through Dagger. get() delegates to newInstance, so each call returns
 * a new contract.
 */
package com.fenvevo.reader.sdk.contracts;

import dagger.internal.Factory;

public final class SdkTippingContract_Factory implements Factory<SdkTippingContract> {
  @Override
  public SdkTippingContract get() {
    return newInstance();
  }

  public static SdkTippingContract_Factory create() {
    // The factory holds no state, so one shared instance is returned.
    return InstanceHolder.INSTANCE;
  }

  public static SdkTippingContract newInstance() {
    return new SdkTippingContract();
  }

  public static final class InstanceHolder {
    private static final SdkTippingContract_Factory INSTANCE = new SdkTippingContract_Factory();

    private InstanceHolder() {
    }
  }
}
