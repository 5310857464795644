/*
 * Supplies the feature-flag PreferencesDataStore. On each get it fetches a
 * PreferencesDataStoreProvider from the injected provider and passes it to
 * HiltCoreFeatureFlagModule.INSTANCE. create and the constructor only store that provider.
 */
package com.fenvevo.core.featureflag.di;

import com.fenvevo.core.localstorage.PreferencesDataStore;
import com.fenvevo.core.localstorage.PreferencesDataStoreProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "cast"
})
public final class HiltCoreFeatureFlagModule_ProvideFeatureFlagPreferencesDataStoreFactory implements Factory<PreferencesDataStore> {
  private final Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider;

  public HiltCoreFeatureFlagModule_ProvideFeatureFlagPreferencesDataStoreFactory(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    this.preferencesDataStoreProvider = preferencesDataStoreProvider;
  }

  @Override
  public PreferencesDataStore get() {
    return provideFeatureFlagPreferencesDataStore(preferencesDataStoreProvider.get());
  }

  public static HiltCoreFeatureFlagModule_ProvideFeatureFlagPreferencesDataStoreFactory create(
      Provider<PreferencesDataStoreProvider> preferencesDataStoreProvider) {
    return new HiltCoreFeatureFlagModule_ProvideFeatureFlagPreferencesDataStoreFactory(preferencesDataStoreProvider);
  }

  // checkNotNullFromProvides throws if the module returns null, so callers of this method and of
  // get never receive a null store.
  public static PreferencesDataStore provideFeatureFlagPreferencesDataStore(
      PreferencesDataStoreProvider preferencesDataStoreProvider) {
    return Preconditions.checkNotNullFromProvides(HiltCoreFeatureFlagModule.INSTANCE.provideFeatureFlagPreferencesDataStore(preferencesDataStoreProvider));
  }
}
