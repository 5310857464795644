/*
 * Supplies CurrencyFormatterContractImpl objects through the Factory interface: create() always
 * returns the one factory held by InstanceHolder, while get() and newInstance() build a new object
 * on every call.
 */
package com.fenvevo.merchant.reader.util;

import dagger.internal.Factory;

public final class CurrencyFormatterContractImpl_Factory implements Factory<CurrencyFormatterContractImpl> {
  @Override
  public CurrencyFormatterContractImpl get() {
    return newInstance();
  }

  public static CurrencyFormatterContractImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CurrencyFormatterContractImpl newInstance() {
    return new CurrencyFormatterContractImpl();
  }

  /**
   * The factory is built when InstanceHolder is first loaded, which happens on the first call to
   * create().
   */
  public static final class InstanceHolder {
    private static final CurrencyFormatterContractImpl_Factory INSTANCE = new CurrencyFormatterContractImpl_Factory();

    private InstanceHolder() {
    }
  }
}
