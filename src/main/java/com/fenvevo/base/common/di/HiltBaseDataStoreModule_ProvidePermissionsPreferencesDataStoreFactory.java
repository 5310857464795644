/*
 * Supplies the permissions PreferencesDataStore to Dagger by delegating to the
 * HiltBaseDataStoreModule singleton. get() resolves the PreferencesDataStoreProvider and passes it
 * through the static helper. That helper wraps the module's result in
 * Preconditions.checkNotNullFromProvides, so a null from the module fails with a
 * NullPointerException instead of being injected. The factory keeps no instance, so every get()
 * asks the module again.
 */
package com.fenvevo.base.common.di;

import com.fenvevo.core.localstorage.PreferencesDataStore;
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HiltBaseDataStoreModule_ProvidePermissionsPreferencesDataStoreFactory implements Factory<PreferencesDataStore> {
  private final Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider;

  public HiltBaseDataStoreModule_ProvidePermissionsPreferencesDataStoreFactory(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PreferencesDataStore get() {
    return providePermissionsPreferencesDataStore(preferencesDataStoreProvider.get());
  }

  public static HiltBaseDataStoreModule_ProvidePermissionsPreferencesDataStoreFactory create(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    return new HiltBaseDataStoreModule_ProvidePermissionsPreferencesDataStoreFactory(preferencesDataStoreProvider);
  }

  public static PreferencesDataStore providePermissionsPreferencesDataStore(
      PreferencesDataStoreProvider preferencesDataStoreProvider) {
    return Preconditions.checkNotNullFromProvides(HiltBaseDataStoreModule.INSTANCE.providePermissionsPreferencesDataStore(preferencesDataStoreProvider));
  }
}
