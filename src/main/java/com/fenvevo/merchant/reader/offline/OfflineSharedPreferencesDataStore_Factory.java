/*
 * Supplies OfflineSharedPreferencesDataStore to dependency injection from a SharedPreferences
 * provider. get resolves the preferences on each call, and newInstance passes them to the data
 * store's constructor.
 */
package com.fenvevo.merchant.reader.offline;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineSharedPreferencesDataStore_Factory implements Factory<OfflineSharedPreferencesDataStore> {
  private final Provider<SharedPreferences> preferencesProvider;

  public OfflineSharedPreferencesDataStore_Factory(
      Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public OfflineSharedPreferencesDataStore get() {
    // Which SharedPreferences instance backs the store is decided entirely by the provider given
    // to create.
    return newInstance(preferencesProvider.get());
  }

  public static OfflineSharedPreferencesDataStore_Factory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new OfflineSharedPreferencesDataStore_Factory(preferencesProvider);
  }

  public static OfflineSharedPreferencesDataStore newInstance(SharedPreferences preferences) {
    return new OfflineSharedPreferencesDataStore(preferences);
  }
}
