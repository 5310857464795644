/*
 * Produces SetupPrintingUseCase objects that depend on the receipt printing API, a
 * PrintReceiptUseCase and the coroutine dispatcher provider. The PrintReceiptUseCase arrives
 * through its own Provider rather than as a built object, so it is obtained only when this
 * factory's get() runs.
 */
package com.fenvevo.txresult.usecase;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetupPrintingUseCase_Factory implements Factory<SetupPrintingUseCase> {
  private final Provider<ReceiptPrintingHelperApi> printerApiProvider;

  /**
   * Nested use case dependency. Each get() here asks this Provider for a PrintReceiptUseCase, and
   * whether that object is new or reused depends on its binding.
   */
  private final Provider<PrintReceiptUseCase> printReceiptUseCaseProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  public SetupPrintingUseCase_Factory(Provider<ReceiptPrintingHelperApi> printerApiProvider,
      Provider<PrintReceiptUseCase> printReceiptUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    this.printerApiProvider = printerApiProvider;
    this.printReceiptUseCaseProvider = printReceiptUseCaseProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
  }

  @Override
  public SetupPrintingUseCase get() {
    // Providers are resolved in parameter order, printer API first, and a separate
    // SetupPrintingUseCase is returned per call.
    return newInstance(printerApiProvider.get(), printReceiptUseCaseProvider.get(), coroutinesDispatcherProvider.get());
  }

  public static SetupPrintingUseCase_Factory create(
      Provider<ReceiptPrintingHelperApi> printerApiProvider,
      Provider<PrintReceiptUseCase> printReceiptUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider) {
    return new SetupPrintingUseCase_Factory(printerApiProvider, printReceiptUseCaseProvider, coroutinesDispatcherProvider);
  }

  public static SetupPrintingUseCase newInstance(ReceiptPrintingHelperApi printerApi,
      PrintReceiptUseCase printReceiptUseCase,
      CoroutinesDispatcherProvider coroutinesDispatcherProvider) {
    return new SetupPrintingUseCase(printerApi, printReceiptUseCase, coroutinesDispatcherProvider);
  }
}
