/*
 * Supplies SdkGetAffiliateInfoUseCase to Dagger. get() reads an AffiliateModel from the stored
 * provider and passes it to newInstance, which calls the constructor. Because nothing is cached,
 * every call builds a new use case.
 */
package com.fenvevo.reader.sdk.affiliate;

import com.fenvevo.merchant.reader.models.AffiliateModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SdkGetAffiliateInfoUseCase_Factory implements Factory<SdkGetAffiliateInfoUseCase> {
  private final Provider<AffiliateModel> affiliateModelProvider;

  public SdkGetAffiliateInfoUseCase_Factory(Provider<AffiliateModel> affiliateModelProvider) {
    this.affiliateModelProvider = affiliateModelProvider;
  }

  @Override
  public SdkGetAffiliateInfoUseCase get() {
    return newInstance(affiliateModelProvider.get());
  }

  public static SdkGetAffiliateInfoUseCase_Factory create(
      Provider<AffiliateModel> affiliateModelProvider) {
    return new SdkGetAffiliateInfoUseCase_Factory(affiliateModelProvider);
  }

  /**
   * Direct construction path that needs no provider.
   */
  public static SdkGetAffiliateInfoUseCase newInstance(AffiliateModel affiliateModel) {
    return new SdkGetAffiliateInfoUseCase(affiliateModel);
  }
}
