/*
 * Assembles an OnlinePaymentEventsProcessor from seven dependencies, each held as a javax.inject
 * Provider. get() resolves all seven at call time and passes them to newInstance, which calls the
 * processor's constructor in a fixed argument order. create is a static alias for the constructor.
 * The class keeps no state beyond the providers and caches nothing, so every get() yields a
 * separate processor.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.checkout.core.OrderModel;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.merchant.reader.controllers.usecase.GetIsMobileInitiatedPaymentUseCase;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.usecase.IsMergedCheckoutEnabledUseCase;
import com.fenvevo.merchant.reader.util.NetworkUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnlinePaymentEventsProcessor_Factory implements Factory<OnlinePaymentEventsProcessor> {
  /**
   * No provider field is asked for its value until get() runs, so building this factory never
   * touches checkout, network, preferences or event-bus objects.
   */
  private final Provider<IsMergedCheckoutEnabledUseCase> isMergedCheckoutEnabledUseCaseProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<rpcReaderManager> rpcReaderManagerProvider;

  private final Provider<GetIsMobileInitiatedPaymentUseCase> isMobileInitiatedPaymentUseCaseProvider;

  private final Provider<OrderModel> orderModelProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<ReaderPreferencesManager> readerPreferencesManagerProvider;

  /**
   * The parameter order here must stay in step with create, with the get() call list and with the
   * newInstance signature. Swapping two providers of different types fails to compile, but any
   * reordering must be repeated in all four places.
   */
  public OnlinePaymentEventsProcessor_Factory(
      Provider<IsMergedCheckoutEnabledUseCase> isMergedCheckoutEnabledUseCaseProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<GetIsMobileInitiatedPaymentUseCase> isMobileInitiatedPaymentUseCaseProvider,
      Provider<OrderModel> orderModelProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    this.isMergedCheckoutEnabledUseCaseProvider = isMergedCheckoutEnabledUseCaseProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.rpcReaderManagerProvider = rpcReaderManagerProvider;
    this.isMobileInitiatedPaymentUseCaseProvider = isMobileInitiatedPaymentUseCaseProvider;
    this.orderModelProvider = orderModelProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.readerPreferencesManagerProvider = readerPreferencesManagerProvider;
  }

  @Override
  public OnlinePaymentEventsProcessor get() {
    // Java evaluates arguments left to right, so the merged-checkout use case is resolved first
    // and the preferences manager last. If one provider throws, the providers after it are never
    // asked and no processor is built.
    return newInstance(isMergedCheckoutEnabledUseCaseProvider.get(), networkUtilsProvider.get(), rpcReaderManagerProvider.get(), isMobileInitiatedPaymentUseCaseProvider.get(), orderModelProvider.get(), eventBusWrapperProvider.get(), readerPreferencesManagerProvider.get());
  }

  /**
   * Same as calling the constructor directly; it only gives a static entry point with the
   * identical parameter list.
   */
  public static OnlinePaymentEventsProcessor_Factory create(
      Provider<IsMergedCheckoutEnabledUseCase> isMergedCheckoutEnabledUseCaseProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<rpcReaderManager> rpcReaderManagerProvider,
      Provider<GetIsMobileInitiatedPaymentUseCase> isMobileInitiatedPaymentUseCaseProvider,
      Provider<OrderModel> orderModelProvider, Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<ReaderPreferencesManager> readerPreferencesManagerProvider) {
    return new OnlinePaymentEventsProcessor_Factory(isMergedCheckoutEnabledUseCaseProvider, networkUtilsProvider, rpcReaderManagerProvider, isMobileInitiatedPaymentUseCaseProvider, orderModelProvider, eventBusWrapperProvider, readerPreferencesManagerProvider);
  }

  /**
   * Skips the providers and takes already-resolved objects. The OnlinePaymentEventsProcessor
   * constructor must accept them in exactly this order.
   */
  public static OnlinePaymentEventsProcessor newInstance(
      IsMergedCheckoutEnabledUseCase isMergedCheckoutEnabledUseCase, NetworkUtils networkUtils,
      rpcReaderManager rpcReaderManager,
      GetIsMobileInitiatedPaymentUseCase isMobileInitiatedPaymentUseCase,
      OrderModel orderModel, EventBusWrapper eventBusWrapper,
      ReaderPreferencesManager readerPreferencesManager) {
    return new OnlinePaymentEventsProcessor(isMergedCheckoutEnabledUseCase, networkUtils, rpcReaderManager, isMobileInitiatedPaymentUseCase, orderModel, eventBusWrapper, readerPreferencesManager);
  }
}
