/*
 * Fills the injected fields of an ApplicationSelectionFragment that already exists, rather than
 * constructing one. injectMembers first sets four fields through
 * CardReaderPaymentFragment_MembersInjector's static helpers, then sets the fragment's own
 * mEventBusWrapper through the local helper. Each call resolves all five providers once.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.merchant.reader.models.AffiliateModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationSelectionFragment_MembersInjector implements MembersInjector<ApplicationSelectionFragment> {
  private final Provider<AffiliateModel> mAffiliateModelProvider;

  private final Provider<OrderModel> mOrderModelProvider;

  private final Provider<ConfigProvider> mConfigProvider;

  /**
   * Feeds the EventBusWrapper field set through CardReaderPaymentFragment_MembersInjector, while
   * mEventBusWrapperProvider2 feeds the fragment's own mEventBusWrapper; both have the same type,
   * so only their position in the constructor tells them apart.
   */
  private final Provider<EventBusWrapper> mEventBusWrapperProvider;

  private final Provider<EventBusWrapper> mEventBusWrapperProvider2;

  public ApplicationSelectionFragment_MembersInjector(
      Provider<AffiliateModel> mAffiliateModelProvider,
      Provider<OrderModel> mOrderModelProvider, Provider<ConfigProvider> mConfigProvider,
      Provider<EventBusWrapper> mEventBusWrapperProvider,
      Provider<EventBusWrapper> mEventBusWrapperProvider2) {
    this.mAffiliateModelProvider = mAffiliateModelProvider;
    this.mOrderModelProvider = mOrderModelProvider;
    this.mConfigProvider = mConfigProvider;
    this.mEventBusWrapperProvider = mEventBusWrapperProvider;
    this.mEventBusWrapperProvider2 = mEventBusWrapperProvider2;
  }

  @Override
  public void injectMembers(ApplicationSelectionFragment instance) {
    CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, mAffiliateModelProvider.get());
    CardReaderPaymentFragment_MembersInjector.injectMOrderModel(instance, mOrderModelProvider.get());
    CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, mConfigProvider.get());
    CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, mEventBusWrapperProvider.get());
    // Runs last, so the fragment's own mEventBusWrapper is assigned after the four fields above;
    // swapping mEventBusWrapperProvider and mEventBusWrapperProvider2 in create would cross the
    // two event bus fields without any compile error.
    injectMEventBusWrapper(instance, mEventBusWrapperProvider2.get());
  }

  public static MembersInjector<ApplicationSelectionFragment> create(
      Provider<AffiliateModel> mAffiliateModelProvider,
      Provider<OrderModel> mOrderModelProvider, Provider<ConfigProvider> mConfigProvider,
      Provider<EventBusWrapper> mEventBusWrapperProvider,
      Provider<EventBusWrapper> mEventBusWrapperProvider2) {
    return new ApplicationSelectionFragment_MembersInjector(mAffiliateModelProvider, mOrderModelProvider, mConfigProvider, mEventBusWrapperProvider, mEventBusWrapperProvider2);
  }

  /**
   * Writes the field directly, so mEventBusWrapper must stay non-private and in this package for
   * this assignment to compile.
   */
  public static void injectMEventBusWrapper(ApplicationSelectionFragment instance,
      EventBusWrapper mEventBusWrapper) {
    instance.mEventBusWrapper = mEventBusWrapper;
  }
}
