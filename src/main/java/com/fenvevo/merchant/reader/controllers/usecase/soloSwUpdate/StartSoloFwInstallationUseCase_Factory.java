/*
 * Produces StartSoloFwInstallationUseCase objects from a ReaderCoreManager and an
 * IsReaderReadyToTransmitUseCase. Providers are stored at construction and resolved only inside
 * get(). As a result the factory can be wired before its dependencies exist, and a failing lookup
 * shows up only when get() is first called. newInstance calls the constructor directly, so every
 * get() returns a separate instance.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate;

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.usecase.IsReaderReadyToTransmitUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartSoloFwInstallationUseCase_Factory implements Factory<StartSoloFwInstallationUseCase> {
  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider;

  public StartSoloFwInstallationUseCase_Factory(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.isReaderReadyToTransmitUseCaseProvider = isReaderReadyToTransmitUseCaseProvider;
  }

  @Override
  public StartSoloFwInstallationUseCase get() {
    // Both providers are resolved anew on each call, the reader manager first.
    return newInstance(readerCoreManagerProvider.get(), isReaderReadyToTransmitUseCaseProvider.get());
  }

  public static StartSoloFwInstallationUseCase_Factory create(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider) {
    return new StartSoloFwInstallationUseCase_Factory(readerCoreManagerProvider, isReaderReadyToTransmitUseCaseProvider);
  }

  public static StartSoloFwInstallationUseCase newInstance(ReaderCoreManager readerCoreManager,
      IsReaderReadyToTransmitUseCase isReaderReadyToTransmitUseCase) {
    return new StartSoloFwInstallationUseCase(readerCoreManager, isReaderReadyToTransmitUseCase);
  }
}
