/*
 * Supplies DeviceUuidStorage objects to Dagger by wrapping a PreferencesDataStore provider; get
 * resolves the provider and hands the store to newInstance.
 */
package com.fenvevo.core.system.uuid;

import com.fenvevo.core.localstorage.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceUuidStorage_Factory implements Factory<DeviceUuidStorage> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public DeviceUuidStorage_Factory(Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public DeviceUuidStorage get() {
    // The provider is queried on every call, so whether the same PreferencesDataStore comes back
    // depends on how its binding is scoped.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static DeviceUuidStorage_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new DeviceUuidStorage_Factory(preferencesDataStoreProvider);
  }

  public static DeviceUuidStorage newInstance(
      PreferencesDataStore preferencesDataStore) {
    return new DeviceUuidStorage(preferencesDataStore);
  }
}
