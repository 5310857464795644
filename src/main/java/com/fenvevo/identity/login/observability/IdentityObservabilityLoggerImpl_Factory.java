/*
 * Creates IdentityObservabilityLoggerImpl objects for Dagger from an ObservabilityProvider and a
 * LocaleUtils, both resolved eagerly when get() runs. create() wraps the two providers, and get()
 * builds a new logger from their current values. newInstance() is the plain constructor path that
 * get() uses and that direct callers can also use.
 */
package com.fenvevo.identity.login.observability;

import com.fenvevo.core.datetime.utils.LocaleUtils;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityObservabilityLoggerImpl_Factory implements Factory<IdentityObservabilityLoggerImpl> {
  private final Provider<ObservabilityProvider> observabilityProvider;

  private final Provider<LocaleUtils> localeUtilsProvider;

  public IdentityObservabilityLoggerImpl_Factory(
      Provider<ObservabilityProvider> observabilityProvider,
      Provider<LocaleUtils> localeUtilsProvider) {
    this.observabilityProvider = observabilityProvider;
    this.localeUtilsProvider = localeUtilsProvider;
  }

  @Override
  public IdentityObservabilityLoggerImpl get() {
    // Unlike the Lazy wiring used for the auth logging contract, both dependencies are obtained
    // immediately here, in argument order.
    return newInstance(observabilityProvider.get(), localeUtilsProvider.get());
  }

  public static IdentityObservabilityLoggerImpl_Factory create(
      Provider<ObservabilityProvider> observabilityProvider,
      Provider<LocaleUtils> localeUtilsProvider) {
    return new IdentityObservabilityLoggerImpl_Factory(observabilityProvider, localeUtilsProvider);
  }

  public static IdentityObservabilityLoggerImpl newInstance(
      ObservabilityProvider observabilityProvider, LocaleUtils localeUtils) {
    return new IdentityObservabilityLoggerImpl(observabilityProvider, localeUtils);
  }
}
