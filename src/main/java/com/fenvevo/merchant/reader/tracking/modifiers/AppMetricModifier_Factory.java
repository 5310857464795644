/*
 * Dagger factory for AppMetricModifier that hands it DeviceInformation wrapped in a Lazy rather
 * than the value itself.
 */
package com.fenvevo.merchant.reader.tracking.modifiers;

import com.fenvevo.base.common.config.model.DeviceInformation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppMetricModifier_Factory implements Factory<AppMetricModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  public AppMetricModifier_Factory(Provider<DeviceInformation> deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppMetricModifier get() {
    // DoubleCheck.lazy defers the provider call until the modifier first calls Lazy.get, then
    // caches that value; each factory get makes a fresh Lazy, so the caching is per modifier.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider));
  }

  public static AppMetricModifier_Factory create(
      Provider<DeviceInformation> deviceInformationProvider) {
    return new AppMetricModifier_Factory(deviceInformationProvider);
  }

  public static AppMetricModifier newInstance(Lazy<DeviceInformation> deviceInformation) {
    return new AppMetricModifier(deviceInformation);
  }
}
