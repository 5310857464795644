/*
 * Supplies GetOfflineDeviceInformationUseCase objects to Dagger. get() resolves a
 * DeviceInformation and an OfflineAppInfoProvider from two held providers, in that order, and
 * passes both to newInstance, which calls the constructor with the same ordering.
 */
package com.fenvevo.merchant.reader.usecase;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.contract.offline.reader.OfflineAppInfoProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOfflineDeviceInformationUseCase_Factory implements Factory<GetOfflineDeviceInformationUseCase> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  /**
   * A javax.inject Provider that yields an OfflineAppInfoProvider; the two provider layers are
   * distinct, and only the inner object is handed to the use case.
   */
  private final Provider<OfflineAppInfoProvider> offlineAppInfoProvider;

  public GetOfflineDeviceInformationUseCase_Factory(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<OfflineAppInfoProvider> offlineAppInfoProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.offlineAppInfoProvider = offlineAppInfoProvider;
  }

  @Override
  public GetOfflineDeviceInformationUseCase get() {
    return newInstance(deviceInformationProvider.get(), offlineAppInfoProvider.get());
  }

  public static GetOfflineDeviceInformationUseCase_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<OfflineAppInfoProvider> offlineAppInfoProvider) {
    return new GetOfflineDeviceInformationUseCase_Factory(deviceInformationProvider, offlineAppInfoProvider);
  }

  public static GetOfflineDeviceInformationUseCase newInstance(
      DeviceInformation deviceInformation, OfflineAppInfoProvider offlineAppInfoProvider) {
    // DeviceInformation comes first; the two parameters have different types, so swapping them
    // would not compile.
    return new GetOfflineDeviceInformationUseCase(deviceInformation, offlineAppInfoProvider);
  }
}
