/*
 * Dagger factory that supplies the device-UUID PreferencesDataStore by calling
 * HiltCoreSystemModule's companion method. It holds a Provider of PreferencesDataStoreProvider.
 * Each get pulls one PreferencesDataStoreProvider and passes it to the static provide method,
 * which delegates to the module.
 */
package com.fenvevo.core.system.di;

import com.fenvevo.core.localstorage.PreferencesDataStore;
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltCoreSystemModule_Companion_ProvideDeviceUuidPreferencesDataStoreFactory implements Factory<PreferencesDataStore> {
  private final Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider;

  public HiltCoreSystemModule_Companion_ProvideDeviceUuidPreferencesDataStoreFactory(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PreferencesDataStore get() {
    return provideDeviceUuidPreferencesDataStore(preferencesDataStoreProvider.get());
  }

  public static HiltCoreSystemModule_Companion_ProvideDeviceUuidPreferencesDataStoreFactory create(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    return new HiltCoreSystemModule_Companion_ProvideDeviceUuidPreferencesDataStoreFactory(preferencesDataStoreProvider);
  }

  public static PreferencesDataStore provideDeviceUuidPreferencesDataStore(
      PreferencesDataStoreProvider preferencesDataStoreProvider) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // get and this method never hand out null.
    return Preconditions.checkNotNullFromProvides(HiltCoreSystemModule.Companion.provideDeviceUuidPreferencesDataStore(preferencesDataStoreProvider));
  }
}
