/*
 * Creates DeviceModifier objects in the same way as the metric variant: a deferred
 * DeviceInformation plus a Context and ConfigProvider resolved immediately on each get().
 */
package com.fenvevo.base.analytics.observability.modifiers;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.core.system.config.ConfigProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceModifier_Factory implements Factory<DeviceModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  public DeviceModifier_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<Context> contextProvider, Provider<ConfigProvider> configProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public DeviceModifier get() {
    // Only the device information is wrapped in a Lazy, so building the modifier does not trigger
    // that lookup, while a failure in the context or config provider still shows up here.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider), contextProvider.get(), configProvider.get());
  }

  public static DeviceModifier_Factory create(
      Provider<DeviceInformation> deviceInformationProvider, Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    return new DeviceModifier_Factory(deviceInformationProvider, contextProvider, configProvider);
  }

  /**
   * The Lazy parameter must be passed through unresolved; calling its get() here would undo the
   * deferral the factory sets up.
   */
  public static DeviceModifier newInstance(Lazy<DeviceInformation> deviceInformation,
      Context context, ConfigProvider configProvider) {
    return new DeviceModifier(deviceInformation, context, configProvider);
  }
}
