/*
 * Supplies DeviceInformation built by the mobile-device module companion's
 * provideDeviceInformation from an Android Context and a DeviceUuidFactory. get() resolves the
 * context first, then the UUID factory, and passes both to the static method. That method fails
 * with NullPointerException if the module returns null. DeviceInformation is also one of the nine
 * inputs the JSON-RPC client factory takes. This class keeps no instance, so sharing a single
 * DeviceInformation depends on the component's scope.
 */
package com.fenvevo.merchant.reader.di.hilt;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.core.system.uuid.DeviceUuidFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory implements Factory<DeviceInformation> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceUuidFactory> deviceUuidFactoryProvider;

  public HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory(
      Provider<Context> contextProvider,
      Provider<DeviceUuidFactory> deviceUuidFactoryProvider) {
    this.contextProvider = contextProvider;
    this.deviceUuidFactoryProvider = deviceUuidFactoryProvider;
  }

  @Override
  public DeviceInformation get() {
    return provideDeviceInformation(contextProvider.get(), deviceUuidFactoryProvider.get());
  }

  public static HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory create(
      Provider<Context> contextProvider, Provider<DeviceUuidFactory> deviceUuidFactoryProvider) {
    return new HiltReaderMobileDeviceModule_Companion_ProvideDeviceInformationFactory(contextProvider, deviceUuidFactoryProvider);
  }

  public static DeviceInformation provideDeviceInformation(Context context,
      DeviceUuidFactory deviceUuidFactory) {
    return Preconditions.checkNotNullFromProvides(HiltReaderMobileDeviceModule.Companion.provideDeviceInformation(context, deviceUuidFactory));
  }
}
