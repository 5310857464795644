/*
 * Supplies SdkIdentityAuthLoginToggleContract to Dagger. The factory keeps two providers, one for
 * affiliate details and one for identity preferences. Each get() call resolves both and passes
 * them to newInstance, which calls the contract constructor. create only wraps the providers and
 * resolves nothing. No instance is cached, so every get() builds a new contract.
 */
package com.fenvevo.reader.sdk.contracts.identity.login;

import com.fenvevo.affiliate.AffiliateDetailsProvider;
import com.fenvevo.identity.login.preferences.IdentityPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SdkIdentityAuthLoginToggleContract_Factory implements Factory<SdkIdentityAuthLoginToggleContract> {
  private final Provider<AffiliateDetailsProvider> affiliateDetailsProvider;

  private final Provider<IdentityPreferencesManager> identityPreferencesManagerProvider;

  public SdkIdentityAuthLoginToggleContract_Factory(
      Provider<AffiliateDetailsProvider> affiliateDetailsProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    this.affiliateDetailsProvider = affiliateDetailsProvider;
    this.identityPreferencesManagerProvider = identityPreferencesManagerProvider;
  }

  @Override
  public SdkIdentityAuthLoginToggleContract get() {
    // Both providers are queried on every call, in constructor-parameter order: affiliate details
    // first, then identity preferences.
    return newInstance(affiliateDetailsProvider.get(), identityPreferencesManagerProvider.get());
  }

  public static SdkIdentityAuthLoginToggleContract_Factory create(
      Provider<AffiliateDetailsProvider> affiliateDetailsProvider,
      Provider<IdentityPreferencesManager> identityPreferencesManagerProvider) {
    return new SdkIdentityAuthLoginToggleContract_Factory(affiliateDetailsProvider, identityPreferencesManagerProvider);
  }

  /**
   * Builds the contract from already resolved dependencies with no provider lookup, for callers
   * that hold both values.
   */
  public static SdkIdentityAuthLoginToggleContract newInstance(
      AffiliateDetailsProvider affiliateDetailsProvider,
      IdentityPreferencesManager identityPreferencesManager) {
    return new SdkIdentityAuthLoginToggleContract(affiliateDetailsProvider, identityPreferencesManager);
  }
}
