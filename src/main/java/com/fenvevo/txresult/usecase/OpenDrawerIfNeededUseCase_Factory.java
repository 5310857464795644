/*
 * Builds OpenDrawerIfNeededUseCase objects from an application Context and a
 * ReceiptPrintingHelperApi. Both are drawn from Dagger Providers only when get() runs; create()
 * and the constructor just store the Providers.
 */
package com.fenvevo.txresult.usecase;

import android.content.Context;

import com.fenvevo.print.contract.ReceiptPrintingHelperApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenDrawerIfNeededUseCase_Factory implements Factory<OpenDrawerIfNeededUseCase> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<ReceiptPrintingHelperApi> printerApiProvider;

  public OpenDrawerIfNeededUseCase_Factory(Provider<Context> applicationContextProvider,
      Provider<ReceiptPrintingHelperApi> printerApiProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.printerApiProvider = printerApiProvider;
  }

  @Override
  public OpenDrawerIfNeededUseCase get() {
    // A new use case is made on each call, using whatever the two Providers return at that moment,
    // so nothing is cached here.
    return newInstance(applicationContextProvider.get(), printerApiProvider.get());
  }

  public static OpenDrawerIfNeededUseCase_Factory create(
      Provider<Context> applicationContextProvider,
      Provider<ReceiptPrintingHelperApi> printerApiProvider) {
    return new OpenDrawerIfNeededUseCase_Factory(applicationContextProvider, printerApiProvider);
  }

  public static OpenDrawerIfNeededUseCase newInstance(Context applicationContext,
      ReceiptPrintingHelperApi printerApi) {
    return new OpenDrawerIfNeededUseCase(applicationContext, printerApi);
  }
}
