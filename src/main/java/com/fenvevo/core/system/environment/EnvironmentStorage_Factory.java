/*
 * Dagger factory that wraps a PreferencesDataStore in a new EnvironmentStorage. Each get pulls the
 * store from the held Provider and passes it to newInstance. newInstance calls the
 * EnvironmentStorage constructor directly, without Dagger.
 */
package com.fenvevo.core.system.environment;

import com.fenvevo.core.localstorage.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnvironmentStorage_Factory implements Factory<EnvironmentStorage> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public EnvironmentStorage_Factory(Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public EnvironmentStorage get() {
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static EnvironmentStorage_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new EnvironmentStorage_Factory(preferencesDataStoreProvider);
  }

  public static EnvironmentStorage newInstance(PreferencesDataStore preferencesDataStore) {
    return new EnvironmentStorage(preferencesDataStore);
  }
}
