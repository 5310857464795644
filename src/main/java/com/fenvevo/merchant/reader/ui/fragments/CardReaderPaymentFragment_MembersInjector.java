/*
 * Static setters, each writing one dependency straight into a CardReaderPaymentFragment field. The
 * fields are assigned directly from this class, so they must not be private.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.merchant.reader.models.AffiliateModel;

/**
 * Sets CardReaderPaymentFragment's injected fields, one by one; its subclasses' injectors call
 * these.
 */
public final class CardReaderPaymentFragment_MembersInjector {
  /**
   * Private constructor: the class holds only static methods and is not meant to be instantiated.
   */
  private CardReaderPaymentFragment_MembersInjector() {
  }

  /**
   * Nothing is checked: whatever is passed, null included, is stored. Each setter touches one
   * field only, so the order of these calls does not matter.
   */
  public static void injectMAffiliateModel(CardReaderPaymentFragment instance,
      AffiliateModel mAffiliateModel) {
    instance.mAffiliateModel = mAffiliateModel;
  }

  public static void injectMOrderModel(CardReaderPaymentFragment instance, OrderModel mOrderModel) {
    instance.mOrderModel = mOrderModel;
  }

  public static void injectMConfigProvider(CardReaderPaymentFragment instance,
      ConfigProvider mConfigProvider) {
    instance.mConfigProvider = mConfigProvider;
  }

  public static void injectMEventBusWrapper(CardReaderPaymentFragment instance,
      EventBusWrapper mEventBusWrapper) {
    instance.mEventBusWrapper = mEventBusWrapper;
  }
}
