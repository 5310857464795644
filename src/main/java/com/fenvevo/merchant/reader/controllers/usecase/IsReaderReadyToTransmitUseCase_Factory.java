/*
 * Creates IsReaderReadyToTransmitUseCase from a ReaderCoreManager and a WakeupCardReaderUseCase.
 * The second can be supplied by WakeupCardReaderUseCase_Factory, which takes a ReaderCoreManager
 * of its own. Both are resolved when get() runs, and each call yields a new use case.
 */
package com.fenvevo.merchant.reader.controllers.usecase;

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsReaderReadyToTransmitUseCase_Factory implements Factory<IsReaderReadyToTransmitUseCase> {
  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<WakeupCardReaderUseCase> wakeupCardReaderUseCaseProvider;

  public IsReaderReadyToTransmitUseCase_Factory(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<WakeupCardReaderUseCase> wakeupCardReaderUseCaseProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.wakeupCardReaderUseCaseProvider = wakeupCardReaderUseCaseProvider;
  }

  @Override
  public IsReaderReadyToTransmitUseCase get() {
    // The wake-up use case is requested fresh on every get(). Whether it shares its
    // ReaderCoreManager with the one passed here depends on how those providers are bound.
    return newInstance(readerCoreManagerProvider.get(), wakeupCardReaderUseCaseProvider.get());
  }

  public static IsReaderReadyToTransmitUseCase_Factory create(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<WakeupCardReaderUseCase> wakeupCardReaderUseCaseProvider) {
    return new IsReaderReadyToTransmitUseCase_Factory(readerCoreManagerProvider, wakeupCardReaderUseCaseProvider);
  }

  /**
   * Direct construction path that skips the providers. Argument order must match the use case's
   * constructor.
   */
  public static IsReaderReadyToTransmitUseCase newInstance(ReaderCoreManager readerCoreManager,
      WakeupCardReaderUseCase wakeupCardReaderUseCase) {
    return new IsReaderReadyToTransmitUseCase(readerCoreManager, wakeupCardReaderUseCase);
  }
}
