/*
 * Builds DeviceUuidFactory instances for Dagger: get pulls a Context and a DeviceUuidStorage from
 * their providers on each call and passes them to the constructor through newInstance, which
 * create and other callers can also use directly.
 */
package com.fenvevo.core.system.uuid;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceUuidFactory_Factory implements Factory<DeviceUuidFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceUuidStorage> deviceUuidStorageProvider;

  public DeviceUuidFactory_Factory(Provider<Context> contextProvider,
      Provider<DeviceUuidStorage> deviceUuidStorageProvider) {
    this.contextProvider = contextProvider;
    this.deviceUuidStorageProvider = deviceUuidStorageProvider;
  }

  @Override
  public DeviceUuidFactory get() {
    // Each call builds a new DeviceUuidFactory, but its constructor reads or computes the UUID
    // only while the static value is still null, so later instances reuse the first result.
    return newInstance(contextProvider.get(), deviceUuidStorageProvider.get());
  }

  public static DeviceUuidFactory_Factory create(Provider<Context> contextProvider,
      Provider<DeviceUuidStorage> deviceUuidStorageProvider) {
    return new DeviceUuidFactory_Factory(contextProvider, deviceUuidStorageProvider);
  }

  public static DeviceUuidFactory newInstance(Context context,
      DeviceUuidStorage deviceUuidStorage) {
    return new DeviceUuidFactory(context, deviceUuidStorage);
  }
}
