/*
 * Builds ReaderMfaPreferenceStorage for Dagger from a PreferenceStorageBuilder taken from the
 * injected provider. The factory holds nothing but that provider. Every get() therefore yields a
 * new storage object built from whatever builder the provider returns at that moment.
 */
package com.fenvevo.identity.login.preferences;

import com.fenvevo.core.localstorage.PreferenceStorageBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReaderMfaPreferenceStorage_Factory implements Factory<ReaderMfaPreferenceStorage> {
  private final Provider<PreferenceStorageBuilder> preferenceStorageBuilderProvider;

  public ReaderMfaPreferenceStorage_Factory(
      Provider<PreferenceStorageBuilder> preferenceStorageBuilderProvider) {
    this.preferenceStorageBuilderProvider = preferenceStorageBuilderProvider;
  }

  @Override
  public ReaderMfaPreferenceStorage get() {
    // Any exception from the builder provider surfaces here, before the storage constructor runs.
    return newInstance(preferenceStorageBuilderProvider.get());
  }

  public static ReaderMfaPreferenceStorage_Factory create(
      Provider<PreferenceStorageBuilder> preferenceStorageBuilderProvider) {
    return new ReaderMfaPreferenceStorage_Factory(preferenceStorageBuilderProvider);
  }

  public static ReaderMfaPreferenceStorage newInstance(
      PreferenceStorageBuilder preferenceStorageBuilder) {
    return new ReaderMfaPreferenceStorage(preferenceStorageBuilder);
  }
}
