/*
 * Creates a new FeatureFlagPreferenceManager on every get call, drawing a PreferencesDataStore
 * from the injected provider each time. newInstance builds one directly from a store the caller
 * already holds.
 */
package com.fenvevo.core.featureflag.local;

import com.fenvevo.core.localstorage.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "cast"
})
public final class FeatureFlagPreferenceManager_Factory implements Factory<FeatureFlagPreferenceManager> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public FeatureFlagPreferenceManager_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public FeatureFlagPreferenceManager get() {
    // No instance is cached here, so whether managers share one store depends on what the provider
    // returns.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static FeatureFlagPreferenceManager_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new FeatureFlagPreferenceManager_Factory(preferencesDataStoreProvider);
  }

  public static FeatureFlagPreferenceManager newInstance(PreferencesDataStore preferencesDataStore) {
    return new FeatureFlagPreferenceManager(preferencesDataStore);
  }
}
