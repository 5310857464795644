/*
 * Supplies ToggleReceiptMapper objects to Dagger by resolving an Android Context from the held
 * provider in get() and passing it to the mapper constructor through newInstance; create only
 * wraps the provider in a new factory.
 */
package com.fenvevo.merchant.reader.ui.mapper;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToggleReceiptMapper_Factory implements Factory<ToggleReceiptMapper> {
  private final Provider<Context> contextProvider;

  public ToggleReceiptMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ToggleReceiptMapper get() {
    return newInstance(contextProvider.get());
  }

  public static ToggleReceiptMapper_Factory create(Provider<Context> contextProvider) {
    return new ToggleReceiptMapper_Factory(contextProvider);
  }

  public static ToggleReceiptMapper newInstance(Context context) {
    return new ToggleReceiptMapper(context);
  }
}
