/*
 * Supplies LocationManagerContractImpl objects to dependency injection. create wraps a
 * LocationManager provider, and each get call pulls one LocationManager from it and hands it to
 * newInstance, which calls the constructor.
 */
package com.fenvevo.merchant.reader.location;

import com.fenvevo.core.system.location.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationManagerContractImpl_Factory implements Factory<LocationManagerContractImpl> {
  private final Provider<LocationManager> locationManagerProvider;

  public LocationManagerContractImpl_Factory(
      Provider<LocationManager> locationManagerProvider) {
    this.locationManagerProvider = locationManagerProvider;
  }

  @Override
  public LocationManagerContractImpl get() {
    // The provider is asked again on every call, so each result is a separate object that holds
    // whatever LocationManager the provider returns at that moment.
    return newInstance(locationManagerProvider.get());
  }

  public static LocationManagerContractImpl_Factory create(
      Provider<LocationManager> locationManagerProvider) {
    return new LocationManagerContractImpl_Factory(locationManagerProvider);
  }

  public static LocationManagerContractImpl newInstance(LocationManager locationManager) {
    return new LocationManagerContractImpl(locationManager);
  }
}
