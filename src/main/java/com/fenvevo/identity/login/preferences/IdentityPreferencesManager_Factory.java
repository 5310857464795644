/*
 * Produces IdentityPreferencesManager for Dagger from a single PreferencesDataStore dependency.
 * create() captures the provider, and every get() asks it for a store and passes that store to
 * newInstance(), which only calls the constructor.
 */
package com.fenvevo.identity.login.preferences;

import com.fenvevo.core.localstorage.PreferencesDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityPreferencesManager_Factory implements Factory<IdentityPreferencesManager> {
  private final Provider<PreferencesDataStore> preferencesDataStoreProvider;

  public IdentityPreferencesManager_Factory(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public IdentityPreferencesManager get() {
    // Which store instance arrives here depends on the provider's scope, because this factory
    // keeps no cache of its own.
    return newInstance(preferencesDataStoreProvider.get());
  }

  public static IdentityPreferencesManager_Factory create(
      Provider<PreferencesDataStore> preferencesDataStoreProvider) {
    return new IdentityPreferencesManager_Factory(preferencesDataStoreProvider);
  }

  public static IdentityPreferencesManager newInstance(
      PreferencesDataStore preferencesDataStore) {
    return new IdentityPreferencesManager(preferencesDataStore);
  }
}
