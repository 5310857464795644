/*
 * Creates SendSoloDelegatedTokenUseCase objects from a reader core manager and the
 * readiness-to-transmit check, the same pair StartSoloFwInstallationUseCase_Factory takes. The two
 * Provider fields are set once in the constructor and read on every get(). Nothing else is cached,
 * so each get() builds a new use case. create and the constructor are two equivalent ways to build
 * the factory. newInstance skips the providers for callers that already hold both dependencies.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate;

import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.usecase.IsReaderReadyToTransmitUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendSoloDelegatedTokenUseCase_Factory implements Factory<SendSoloDelegatedTokenUseCase> {
  private final Provider<ReaderCoreManager> readerCoreManagerProvider;

  private final Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider;

  public SendSoloDelegatedTokenUseCase_Factory(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider) {
    this.readerCoreManagerProvider = readerCoreManagerProvider;
    this.isReaderReadyToTransmitUseCaseProvider = isReaderReadyToTransmitUseCaseProvider;
  }

  @Override
  public SendSoloDelegatedTokenUseCase get() {
    return newInstance(readerCoreManagerProvider.get(), isReaderReadyToTransmitUseCaseProvider.get());
  }

  public static SendSoloDelegatedTokenUseCase_Factory create(
      Provider<ReaderCoreManager> readerCoreManagerProvider,
      Provider<IsReaderReadyToTransmitUseCase> isReaderReadyToTransmitUseCaseProvider) {
    return new SendSoloDelegatedTokenUseCase_Factory(readerCoreManagerProvider, isReaderReadyToTransmitUseCaseProvider);
  }

  public static SendSoloDelegatedTokenUseCase newInstance(ReaderCoreManager readerCoreManager,
      IsReaderReadyToTransmitUseCase isReaderReadyToTransmitUseCase) {
    return new SendSoloDelegatedTokenUseCase(readerCoreManager, isReaderReadyToTransmitUseCase);
  }
}
