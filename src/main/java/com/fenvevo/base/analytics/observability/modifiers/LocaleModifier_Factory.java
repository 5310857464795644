/*
 * Builds a LocaleModifier from a LocaleUtils that is resolved again on every get() call.
 */
package com.fenvevo.base.analytics.observability.modifiers;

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
    // LocaleUtils is its only dependency, so a failure in that provider is the only way this call
    // can fail before construction.
    return newInstance(localeUtilsProvider.get());
  }

  public static LocaleModifier_Factory create(Provider<LocaleUtils> localeUtilsProvider) {
    return new LocaleModifier_Factory(localeUtilsProvider);
  }

  public static LocaleModifier newInstance(LocaleUtils localeUtils) {
    return new LocaleModifier(localeUtils);
  }
}
