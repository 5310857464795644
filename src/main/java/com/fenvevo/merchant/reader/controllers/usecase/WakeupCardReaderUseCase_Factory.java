/*
 * Supplies WakeupCardReaderUseCase instances from a ReaderCoreManager, the event bus wrapper and a
 * coroutine dispatcher source. get() resolves the three providers in that order and constructs a
 * new use case each time. The same class can serve as the wake-up dependency that
 * IsReaderReadyToTransmitUseCase_Factory requests.
 */
package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WakeupCardReaderUseCase_Factory implements Factory<WakeupCardReaderUseCase> {
  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public WakeupCardReaderUseCase_Factory(Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  @Override
  public WakeupCardReaderUseCase get() {
    // Each provider is called once per get(), so repeated calls build separate use case objects.
    // Whether the manager or bus behind them is shared depends only on what the providers return.
    return newInstance(readerCoreManagerProvider.get(), eventBusWrapperProvider.get(), coroutinesDispatcherProvider.get());
  }

  public static WakeupCardReaderUseCase_Factory create(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new WakeupCardReaderUseCase_Factory(readerCoreManagerProvider, eventBusWrapperProvider, coroutinesDispatcherProvider);
  }

  /**
   * Builds from resolved objects without providers. The three arguments must stay in the same
   * order as the WakeupCardReaderUseCase constructor parameters.
   */
  public static WakeupCardReaderUseCase newInstance(ReaderCoreManager readerCoreManager,
      EventBusWrapper eventBusWrapper, CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new WakeupCardReaderUseCase(readerCoreManager, eventBusWrapper, coroutinesDispatcherProvider);
  }
}
