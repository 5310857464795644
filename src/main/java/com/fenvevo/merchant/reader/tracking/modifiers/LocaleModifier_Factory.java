/*
 * Dagger factory that builds a new LocaleModifier around a LocaleUtils fetched from its provider
 * on each get call.
 */
package com.fenvevo.merchant.reader.tracking.modifiers;

import com.fenvevo.core.datetime.utils.LocaleUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocaleModifier_Factory implements Factory<LocaleModifier> {
  private final Provider<LocaleUtils> localeUtilsProvider;

  public LocaleModifier_Factory(Provider<LocaleUtils> localeUtilsProvider) {
    this.localeUtilsProvider = localeUtilsProvider;
  }

  @Override
  public LocaleModifier get() {
    return newInstance(localeUtilsProvider.get());
  }

  public static LocaleModifier_Factory create(Provider<LocaleUtils> localeUtilsProvider) {
    return new LocaleModifier_Factory(localeUtilsProvider);
  }

  /**
   * Static path for callers that already have a LocaleUtils; get delegates here after resolving
   * its provider.
   */
  public static LocaleModifier newInstance(LocaleUtils localeUtils) {
    return new LocaleModifier(localeUtils);
  }
}
