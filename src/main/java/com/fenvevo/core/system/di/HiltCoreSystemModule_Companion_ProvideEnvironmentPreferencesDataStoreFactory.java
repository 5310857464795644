/*
 * Dagger factory that supplies the environment PreferencesDataStore. It keeps a Provider of
 * PreferencesDataStoreProvider and, on every get, pulls one instance and forwards it to the static
 * provide method. That method calls HiltCoreSystemModule's companion and returns its result
 * unchanged when it is not null.
 */
package com.fenvevo.core.system.di;

import com.fenvevo.core.localstorage.PreferencesDataStore;
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltCoreSystemModule_Companion_ProvideEnvironmentPreferencesDataStoreFactory implements Factory<PreferencesDataStore> {
  private final Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider;

  public HiltCoreSystemModule_Companion_ProvideEnvironmentPreferencesDataStoreFactory(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PreferencesDataStore get() {
    return provideEnvironmentPreferencesDataStore(preferencesDataStoreProvider.get());
  }

  public static HiltCoreSystemModule_Companion_ProvideEnvironmentPreferencesDataStoreFactory create(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    return new HiltCoreSystemModule_Companion_ProvideEnvironmentPreferencesDataStoreFactory(preferencesDataStoreProvider);
  }

  public static PreferencesDataStore provideEnvironmentPreferencesDataStore(
      PreferencesDataStoreProvider preferencesDataStoreProvider) {
    // A null result from the companion method makes checkNotNullFromProvides throw a
    // NullPointerException instead of returning null.
    return Preconditions.checkNotNullFromProvides(HiltCoreSystemModule.Companion.provideEnvironmentPreferencesDataStore(preferencesDataStoreProvider));
  }
}
