/*
 * Builds ReaderMobileEdgeOfflineTransactionUploadRequestMapper for dependency injection from one
 * provider of TerminalsBatchUploadRequestApiModelProvider. create stores the provider, and get
 * resolves it on every call and forwards the result to newInstance, which calls the mapper's
 * one-argument constructor.
 */
package com.fenvevo.merchant.reader.offline;

import com.fenvevo.merchant.reader.offline.network.providers.TerminalsBatchUploadRequestApiModelProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderMobileEdgeOfflineTransactionUploadRequestMapper_Factory implements Factory<ReaderMobileEdgeOfflineTransactionUploadRequestMapper> {
  private final Provider<TerminalsBatchUploadRequestApiModelProvider> terminalsBatchUploadRequestApiModelProvider;

  public ReaderMobileEdgeOfflineTransactionUploadRequestMapper_Factory(
      Provider<TerminalsBatchUploadRequestApiModelProvider> terminalsBatchUploadRequestApiModelProvider) {
    this.terminalsBatchUploadRequestApiModelProvider = terminalsBatchUploadRequestApiModelProvider;
  }

  @Override
  public ReaderMobileEdgeOfflineTransactionUploadRequestMapper get() {
    // A fresh mapper is returned each time, and the api-model provider it receives is whatever the
    // injected provider returns on that call.
    return newInstance(terminalsBatchUploadRequestApiModelProvider.get());
  }

  public static ReaderMobileEdgeOfflineTransactionUploadRequestMapper_Factory create(
      Provider<TerminalsBatchUploadRequestApiModelProvider> terminalsBatchUploadRequestApiModelProvider) {
    return new ReaderMobileEdgeOfflineTransactionUploadRequestMapper_Factory(terminalsBatchUploadRequestApiModelProvider);
  }

  /**
   * Static entry point for callers that already hold the api-model provider and want a mapper
   * without any Provider wrapping.
   */
  public static ReaderMobileEdgeOfflineTransactionUploadRequestMapper newInstance(
      TerminalsBatchUploadRequestApiModelProvider terminalsBatchUploadRequestApiModelProvider) {
    return new ReaderMobileEdgeOfflineTransactionUploadRequestMapper(terminalsBatchUploadRequestApiModelProvider);
  }
}
