/*
 * Supplies GetMobileDeviceTypeUseCase objects to Dagger by resolving a ConfigProvider from the
 * held provider and passing it to the constructor through newInstance.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetMobileDeviceTypeUseCase_Factory implements Factory<GetMobileDeviceTypeUseCase> {
  /**
   * Despite its name this field is a Provider wrapping ConfigProvider; calling get() on it yields
   * the ConfigProvider the use case receives.
   */
  private final Provider<ConfigProvider> configProvider;

  public GetMobileDeviceTypeUseCase_Factory(Provider<ConfigProvider> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public GetMobileDeviceTypeUseCase get() {
    return newInstance(configProvider.get());
  }

  public static GetMobileDeviceTypeUseCase_Factory create(
      Provider<ConfigProvider> configProvider) {
    return new GetMobileDeviceTypeUseCase_Factory(configProvider);
  }

  public static GetMobileDeviceTypeUseCase newInstance(ConfigProvider configProvider) {
    return new GetMobileDeviceTypeUseCase(configProvider);
  }
}
