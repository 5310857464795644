/*
 * Assembles ReceiptPresenter from eleven providers: the affiliate, identity and order models, the
 * auto-receipt feature flag, analytics, configuration, the event bus wrapper, the receipt printing
 * helper, the QR code availability use case, the receipt contract and the coroutine dispatchers.
 * The factory holds these providers without resolving them. get() resolves all eleven and passes
 * them to newInstance, which forwards them by position to the presenter constructor. Every method
 * repeats the same long parameter list, so any change to the presenter's dependencies must update
 * the fields, constructor, get(), create() and newInstance() together and in the same order.
 */
package com.fenvevo.merchant.reader.presenter;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.contract.contracts.ReceiptContract;
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.identity.login.models.IdentityModel;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase;
import com.fenvevo.txresult.api.autoreceipt.AutoReceiptFeatureFlag;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, which extends javax.inject.Provider, so this object can itself be
 * handed wherever a Provider<ReceiptPresenter> is expected.
 */
public final class ReceiptPresenter_Factory implements Factory<ReceiptPresenter> {
  private final Provider<AffiliateModel> affiliateModelProvider;

  private final Provider<IdentityModel> identityModelProvider;

  /**
   * OrderModel is the same type the offline order use case factories take; whether the presenter
   * and those use cases see one instance depends on how its provider is bound.
   */
  private final Provider<OrderModel> orderModelProvider;

  private final Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider;

  private final Provider<ReceiptQrCodeAvailableUseCase> receiptQrCodeAvailableUseCaseProvider;

  private final Provider<ReceiptContract> receiptContractProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  /**
   * Assignment only: no dependency is created or checked here, so a null provider surfaces as a
   * NullPointerException the first time get() is called.
   */
  public ReceiptPresenter_Factory(Provider<AffiliateModel> affiliateModelProvider,
      Provider<IdentityModel> identityModelProvider, Provider<OrderModel> orderModelProvider,
      Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider,
      Provider<Analytics> analyticsProvider, Provider<ConfigProvider> configProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider,
      Provider<ReceiptQrCodeAvailableUseCase> receiptQrCodeAvailableUseCaseProvider,
      Provider<ReceiptContract> receiptContractProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.affiliateModelProvider = affiliateModelProvider;
    this.identityModelProvider = identityModelProvider;
    this.orderModelProvider = orderModelProvider;
    this.autoReceiptFeatureFlagProvider = autoReceiptFeatureFlagProvider;
    this.analyticsProvider = analyticsProvider;
    this.configProvider = configProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.receiptPrintingHelperApiProvider = receiptPrintingHelperApiProvider;
    this.receiptQrCodeAvailableUseCaseProvider = receiptQrCodeAvailableUseCaseProvider;
    this.receiptContractProvider = receiptContractProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  @Override
  public ReceiptPresenter get() {
    // Arguments are evaluated left to right, so the providers run in the listed order, from the
    // affiliate model to the dispatcher provider. If any provider throws, the later ones are never
    // queried and no presenter is built.
    return newInstance(affiliateModelProvider.get(), identityModelProvider.get(), orderModelProvider.get(), autoReceiptFeatureFlagProvider.get(), analyticsProvider.get(), configProvider.get(), eventBusWrapperProvider.get(), receiptPrintingHelperApiProvider.get(), receiptQrCodeAvailableUseCaseProvider.get(), receiptContractProvider.get(), coroutinesDispatcherProvider.get());
  }

  /**
   * Static entry point for wiring code; it only calls the constructor with the same eleven
   * providers.
   */
  public static ReceiptPresenter_Factory create(Provider<AffiliateModel> affiliateModelProvider,
      Provider<IdentityModel> identityModelProvider, Provider<OrderModel> orderModelProvider,
      Provider<AutoReceiptFeatureFlag> autoReceiptFeatureFlagProvider,
      Provider<Analytics> analyticsProvider, Provider<ConfigProvider> configProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReceiptPrintingHelperApi> receiptPrintingHelperApiProvider,
      Provider<ReceiptQrCodeAvailableUseCase> receiptQrCodeAvailableUseCaseProvider,
      Provider<ReceiptContract> receiptContractProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new ReceiptPresenter_Factory(affiliateModelProvider, identityModelProvider, orderModelProvider, autoReceiptFeatureFlagProvider, analyticsProvider, configProvider, eventBusWrapperProvider, receiptPrintingHelperApiProvider, receiptQrCodeAvailableUseCaseProvider, receiptContractProvider, coroutinesDispatcherProvider);
  }

  /**
   * Builds the presenter from values already in hand, bypassing the providers, and passes the
   * eleven arguments in exactly the order the ReceiptPresenter constructor declares them.
   */
  public static ReceiptPresenter newInstance(AffiliateModel affiliateModel,
      IdentityModel identityModel, OrderModel orderModel,
      AutoReceiptFeatureFlag autoReceiptFeatureFlag, Analytics analytics,
      ConfigProvider configProvider, EventBusWrapper eventBusWrapper,
      ReceiptPrintingHelperApi receiptPrintingHelperApi,
      ReceiptQrCodeAvailableUseCase receiptQrCodeAvailableUseCase,
      ReceiptContract receiptContract, CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new ReceiptPresenter(affiliateModel, identityModel, orderModel, autoReceiptFeatureFlag, analytics, configProvider, eventBusWrapper, receiptPrintingHelperApi, receiptQrCodeAvailableUseCase, receiptContract, coroutinesDispatcherProvider);
  }
}
