/*
 * Builds a RegisterModifier from a ConfigProvider that is resolved on each get() call.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterModifier_Factory implements Factory<RegisterModifier> {
  private final Provider<ConfigProvider> configProvider;

  public RegisterModifier_Factory(Provider<ConfigProvider> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public RegisterModifier get() {
    // The config provider is resolved eagerly here, not wrapped in a Lazy as the device and
    // merchant factories do with some of their dependencies.
    return newInstance(configProvider.get());
  }

  public static RegisterModifier_Factory create(Provider<ConfigProvider> configProvider) {
    return new RegisterModifier_Factory(configProvider);
  }

  public static RegisterModifier newInstance(ConfigProvider configProvider) {
    return new RegisterModifier(configProvider);
  }
}
