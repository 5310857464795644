/*
 * Dagger factory for PrintGiftCardsUseCase, whose single dependency, the receipt printing API, is
 * held as a Provider.
 */
package com.fenvevo.txresult.usecase;

import com.fenvevo.print.contract.ReceiptPrintingHelperApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrintGiftCardsUseCase_Factory implements Factory<PrintGiftCardsUseCase> {
  private final Provider<ReceiptPrintingHelperApi> printerApiProvider;

  public PrintGiftCardsUseCase_Factory(Provider<ReceiptPrintingHelperApi> printerApiProvider) {
    this.printerApiProvider = printerApiProvider;
  }

  @Override
  public PrintGiftCardsUseCase get() {
    // Each call resolves the Provider again and constructs a separate use case. newInstance takes
    // an API object directly, with no Provider involved.
    return newInstance(printerApiProvider.get());
  }

  public static PrintGiftCardsUseCase_Factory create(
      Provider<ReceiptPrintingHelperApi> printerApiProvider) {
    return new PrintGiftCardsUseCase_Factory(printerApiProvider);
  }

  public static PrintGiftCardsUseCase newInstance(ReceiptPrintingHelperApi printerApi) {
    return new PrintGiftCardsUseCase(printerApi);
  }
}
