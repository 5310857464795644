/*
 * Supplies the identity login PreferencesDataStore for Dagger by pulling a
 * PreferencesDataStoreProvider from its provider and handing it to the login module's companion
 * provides method.
 */
package com.fenvevo.identity.login.di;

import com.fenvevo.core.localstorage.PreferencesDataStore;
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltIdentityLoginModule_Companion_ProvideIdentityDataStoreFactory implements Factory<PreferencesDataStore> {
  private final Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider;

  public HiltIdentityLoginModule_Companion_ProvideIdentityDataStoreFactory(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PreferencesDataStore get() {
    // Resolves the provider on every call, so each get repeats the module call.
    return provideIdentityDataStore(preferencesDataStoreProvider.get());
  }

  public static HiltIdentityLoginModule_Companion_ProvideIdentityDataStoreFactory create(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    return new HiltIdentityLoginModule_Companion_ProvideIdentityDataStoreFactory(preferencesDataStoreProvider);
  }

  /**
   * Wraps the module call in checkNotNullFromProvides, which throws a NullPointerException if the
   * module returns null, so callers of get never receive a null data store.
   */
  public static PreferencesDataStore provideIdentityDataStore(
      PreferencesDataStoreProvider preferencesDataStoreProvider) {
    return Preconditions.checkNotNullFromProvides(HiltIdentityLoginModule.Companion.provideIdentityDataStore(preferencesDataStoreProvider));
  }
}
