/*
 * Builds GetDeviceInfoUseCase objects for Dagger from four injected dependencies: a reader core
 * manager, a readiness-to-transmit check, an event bus wrapper and a coroutine dispatcher
 * provider. The factory keeps only the Provider handles, and none of them is resolved until get()
 * runs. get() then pulls one value from each provider in constructor-argument order and hands them
 * to newInstance. newInstance calls the constructor directly, so every get() yields a new use
 * case. How long each argument lives depends on how its provider is scoped. create is the static
 * way to build the factory from the four providers.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.eventbus.integration.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.usecase.IsReaderReadyToTransmitUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetDeviceInfoUseCase_Factory implements Factory<GetDeviceInfoUseCase> {
  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider;

  private final Provider<EventBusWrapper> eventBusWrapperProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public GetDeviceInfoUseCase_Factory(Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.isReaderReadyToTransmitUseCaseProvider = isReaderReadyToTransmitUseCaseProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  @Override
  public GetDeviceInfoUseCase get() {
    // Each call resolves all four providers again, left to right. If any provider throws,
    // construction stops before the GetDeviceInfoUseCase constructor runs.
    return newInstance(readerCoreManagerProvider.get(), isReaderReadyToTransmitUseCaseProvider.get(), eventBusWrapperProvider.get(), coroutinesDispatcherProvider.get());
  }

  public static GetDeviceInfoUseCase_Factory create(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider,
      Provider<EventBusWrapper> eventBusWrapperProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new GetDeviceInfoUseCase_Factory(readerCoreManagerProvider, isReaderReadyToTransmitUseCaseProvider, eventBusWrapperProvider, coroutinesDispatcherProvider);
  }

  public static GetDeviceInfoUseCase newInstance(ReaderCoreManager readerCoreManager,
      IsReaderReadyToTransmitUseCase isReaderReadyToTransmitUseCase, EventBusWrapper eventBusWrapper,
      CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new GetDeviceInfoUseCase(readerCoreManager, isReaderReadyToTransmitUseCase, eventBusWrapper, coroutinesDispatcherProvider);
  }
}
