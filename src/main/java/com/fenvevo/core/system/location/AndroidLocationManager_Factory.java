/*
 * Dagger factory for AndroidLocationManager that stores Providers for the platform LocationManager
 * and a ConfigProvider. Each get resolves both and calls newInstance. The constructor it invokes
 * immediately reads every provider's cached location, so building an instance already queries the
 * LocationManager.
 */
package com.fenvevo.core.system.location;

import com.fenvevo.core.system.config.ConfigProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidLocationManager_Factory implements Factory<AndroidLocationManager> {
  private final Provider<android.location.LocationManager> locationManagerProvider;

  private final Provider<ConfigProvider> configProvider;

  public AndroidLocationManager_Factory(
      Provider<android.location.LocationManager> locationManagerProvider,
      Provider<ConfigProvider> configProvider) {
    this.locationManagerProvider = locationManagerProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AndroidLocationManager get() {
    return newInstance(locationManagerProvider.get(), configProvider.get());
  }

  public static AndroidLocationManager_Factory create(
      Provider<android.location.LocationManager> locationManagerProvider,
      Provider<ConfigProvider> configProvider) {
    return new AndroidLocationManager_Factory(locationManagerProvider, configProvider);
  }

  public static AndroidLocationManager newInstance(
      android.location.LocationManager locationManager, ConfigProvider configProvider) {
    // Each call creates a separate manager with its own scanning flag and its own stored fix.
    return new AndroidLocationManager(locationManager, configProvider);
  }
}
