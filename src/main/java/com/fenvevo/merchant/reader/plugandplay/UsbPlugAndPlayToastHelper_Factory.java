/*
 * Produces UsbPlugAndPlayToastHelper instances from an Android Context provider and a coroutine
 * dispatcher provider. Both are resolved in get() and passed to newInstance, which calls the
 * helper constructor in the same order.
 */
package com.fenvevo.merchant.reader.plugandplay;

import android.content.Context;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UsbPlugAndPlayToastHelper_Factory implements Factory<UsbPlugAndPlayToastHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  public UsbPlugAndPlayToastHelper_Factory(Provider<Context> contextProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public UsbPlugAndPlayToastHelper get() {
    // The Context is resolved before the dispatcher, and a new helper is created per call. Whether
    // that Context is an application or activity context depends entirely on what the provider
    // supplies.
    return newInstance(contextProvider.get(), dispatcherProvider.get());
  }

  public static UsbPlugAndPlayToastHelper_Factory create(Provider<Context> contextProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbPlugAndPlayToastHelper_Factory(contextProvider, dispatcherProvider);
  }

  public static UsbPlugAndPlayToastHelper newInstance(Context context,
      CoroutinesDispatcherProvider dispatcher) {
    return new UsbPlugAndPlayToastHelper(context, dispatcher);
  }
}
