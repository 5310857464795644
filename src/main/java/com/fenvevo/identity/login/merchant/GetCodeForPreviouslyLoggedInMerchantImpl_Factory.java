/*
 * Creates GetCodeForPreviouslyLoggedInMerchantImpl objects for Dagger, each holding an
 * IdentityPreferencesManager taken from the stored provider at the time get is called.
 */
package com.fenvevo.identity.login.merchant;

import com.fenvevo.identity.login.preferences.IdentityPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCodeForPreviouslyLoggedInMerchantImpl_Factory implements Factory<GetCodeForPreviouslyLoggedInMerchantImpl> {
  private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  public GetCodeForPreviouslyLoggedInMerchantImpl_Factory(
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
  }

  @Override
  public GetCodeForPreviouslyLoggedInMerchantImpl get() {
    // The manager is resolved here rather than in the constructor, so building the factory does
    // not require the manager to exist yet.
    return newInstance(identityPreferencesManagerProvider.get());
  }

  public static GetCodeForPreviouslyLoggedInMerchantImpl_Factory create(
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    return new GetCodeForPreviouslyLoggedInMerchantImpl_Factory(identityPreferencesManagerProvider);
  }

  /**
   * Lets callers pass a manager they already hold; get funnels through this method.
   */
  public static GetCodeForPreviouslyLoggedInMerchantImpl newInstance(
      IdentityPreferencesManager identityPreferencesManager) {
    return new GetCodeForPreviouslyLoggedInMerchantImpl(identityPreferencesManager);
  }
}
