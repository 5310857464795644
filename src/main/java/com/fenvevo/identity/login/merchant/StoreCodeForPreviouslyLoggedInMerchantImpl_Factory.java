/*
 * Creates StoreCodeForPreviouslyLoggedInMerchantImpl objects for Dagger from a provider of
 * IdentityPreferencesManager. This is the same dependency
 * GetCodeForPreviouslyLoggedInMerchantImpl_Factory takes.
 */
package com.fenvevo.identity.login.merchant;

import com.fenvevo.identity.login.preferences.IdentityPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreCodeForPreviouslyLoggedInMerchantImpl_Factory implements Factory<StoreCodeForPreviouslyLoggedInMerchantImpl> {
  private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  public StoreCodeForPreviouslyLoggedInMerchantImpl_Factory(
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
  }

  @Override
  public StoreCodeForPreviouslyLoggedInMerchantImpl get() {
    // Each call asks the provider for a manager and constructs a fresh instance around it; this
    // factory caches no instance.
    return newInstance(identityPreferencesManagerProvider.get());
  }

  public static StoreCodeForPreviouslyLoggedInMerchantImpl_Factory create(
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    return new StoreCodeForPreviouslyLoggedInMerchantImpl_Factory(identityPreferencesManagerProvider);
  }

  /**
   * Plain constructor call shared by get and by any caller that already holds a manager.
   */
  public static StoreCodeForPreviouslyLoggedInMerchantImpl newInstance(
      IdentityPreferencesManager identityPreferencesManager) {
    return new StoreCodeForPreviouslyLoggedInMerchantImpl(identityPreferencesManager);
  }
}
