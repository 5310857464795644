/*
 * Supplies a PreferencesDataStore to Dagger by resolving the PreferencesDataStoreProvider and
 * forwarding it to the matching provide method on the HiltBaseDataStoreModule singleton. The
 * static helper passes the result through Preconditions.checkNotNullFromProvides, so a null store
 * raises a NullPointerException rather than being injected. Nothing is cached here, so each get()
 * call reaches the module again.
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
public final class HiltBaseDataStoreModule_ProvideSalesForcePreferencesDataStoreFactory implements Factory<PreferencesDataStore> {
  private final Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider;

  public HiltBaseDataStoreModule_ProvideSalesForcePreferencesDataStoreFactory(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PreferencesDataStore get() {
    return provideSalesForcePreferencesDataStore(preferencesDataStoreProvider.get());
  }

  public static HiltBaseDataStoreModule_ProvideSalesForcePreferencesDataStoreFactory create(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    return new HiltBaseDataStoreModule_ProvideSalesForcePreferencesDataStoreFactory(preferencesDataStoreProvider);
  }

  public static PreferencesDataStore provideSalesForcePreferencesDataStore(
      PreferencesDataStoreProvider preferencesDataStoreProvider) {
    return Preconditions.checkNotNullFromProvides(HiltBaseDataStoreModule.INSTANCE.provideSalesForcePreferencesDataStore(preferencesDataStoreProvider));
  }
}
