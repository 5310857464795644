/*
 * Creates DeviceMetricModifier objects: device information is handed over as a Lazy so that it is
 * fetched only when the modifier asks for it. The context and config provider are resolved at once
 * on each get().
 */
package com.fenvevo.base.analytics.observability.modifiers;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.core.system.config.ConfigProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceMetricModifier_Factory implements Factory<DeviceMetricModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ConfigProvider> configProvider;

  public DeviceMetricModifier_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<Context> contextProvider, Provider<ConfigProvider> configProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public DeviceMetricModifier get() {
    // DoubleCheck.lazy wraps the provider so DeviceInformation is not requested during
    // construction; the Lazy fetches it on first use, then returns that same value, with locking
    // for concurrent callers.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider), contextProvider.get(), configProvider.get());
  }

  public static DeviceMetricModifier_Factory create(
      Provider<DeviceInformation> deviceInformationProvider, Provider<Context> contextProvider,
      Provider<ConfigProvider> configProvider) {
    return new DeviceMetricModifier_Factory(deviceInformationProvider, contextProvider, configProvider);
  }

  /**
   * Takes a Lazy instead of the value, so direct callers can also defer the device information
   * lookup.
   */
  public static DeviceMetricModifier newInstance(Lazy<DeviceInformation> deviceInformation,
      Context context, ConfigProvider configProvider) {
    return new DeviceMetricModifier(deviceInformation, context, configProvider);
  }
}
