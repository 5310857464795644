/*
 * Builds ObservabilityInitialization objects for Dagger from five dependencies: device, app,
 * locale and merchant-environment modifiers plus an environment handler. create() stores the five
 * providers, get() resolves each of them at call time and passes the results to newInstance() in
 * that fixed order, and newInstance() calls the constructor. The factory caches nothing, so every
 * get() asks all five providers again and returns a new object.
 */
package com.fenvevo.merchant.reader;

import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.tracking.modifiers.AppModifier;
import com.fenvevo.merchant.reader.tracking.modifiers.DeviceModifier;
import com.fenvevo.merchant.reader.tracking.modifiers.LocaleModifier;
import com.fenvevo.merchant.reader.tracking.modifiers.MerchantEnvironmentModifier;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ObservabilityInitialization_Factory implements Factory<ObservabilityInitialization> {
  /**
   * Providers are held, not their values, so each dependency is fetched only when get() runs.
   */
  private final Provider<DeviceModifier> deviceModifierProvider;

  private final Provider<AppModifier> appModifierProvider;

  private final Provider<LocaleModifier> localeModifierProvider;

  private final Provider<MerchantEnvironmentModifier> merchantEnvironmentModifierProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public ObservabilityInitialization_Factory(Provider<DeviceModifier> deviceModifierProvider,
      Provider<AppModifier> appModifierProvider, Provider<LocaleModifier> localeModifierProvider,
      Provider<MerchantEnvironmentModifier> merchantEnvironmentModifierProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.deviceModifierProvider = deviceModifierProvider;
    this.appModifierProvider = appModifierProvider;
    this.localeModifierProvider = localeModifierProvider;
    this.merchantEnvironmentModifierProvider = merchantEnvironmentModifierProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public ObservabilityInitialization get() {
    return newInstance(deviceModifierProvider.get(), appModifierProvider.get(), localeModifierProvider.get(), merchantEnvironmentModifierProvider.get(), environmentHandlerProvider.get());
  }

  /**
   * Unlike the argument-free factories, this one is not shared: each create() call returns a new
   * factory wrapping the given providers.
   */
  public static ObservabilityInitialization_Factory create(
      Provider<DeviceModifier> deviceModifierProvider,
      Provider<AppModifier> appModifierProvider,
      Provider<LocaleModifier> localeModifierProvider,
      Provider<MerchantEnvironmentModifier> merchantEnvironmentModifierProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new ObservabilityInitialization_Factory(deviceModifierProvider, appModifierProvider, localeModifierProvider, merchantEnvironmentModifierProvider, environmentHandlerProvider);
  }

  /**
   * Lets callers that already hold the five dependencies build the object without providers; get()
   * also goes through here.
   */
  public static ObservabilityInitialization newInstance(DeviceModifier deviceModifier,
      AppModifier appModifier, LocaleModifier localeModifier,
      MerchantEnvironmentModifier merchantEnvironmentModifier,
      EnvironmentHandler environmentHandler) {
    return new ObservabilityInitialization(deviceModifier, appModifier, localeModifier, merchantEnvironmentModifier, environmentHandler);
  }
}
