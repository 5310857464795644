/*
 * Supplies GetOfflineAffiliateInfoUseCaseImpl to dependency injection by wrapping a
 * GetAffiliateInfoUseCase provider. get resolves that provider and passes the result to
 * newInstance, which calls the constructor.
 */
package com.fenvevo.merchant.reader.offline;

import com.fenvevo.contract.offline.GetAffiliateInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOfflineAffiliateInfoUseCaseImpl_Factory implements Factory<GetOfflineAffiliateInfoUseCaseImpl> {
  private final Provider<GetAffiliateInfoUseCase> getAffiliateInfoUseCaseProvider;

  public GetOfflineAffiliateInfoUseCaseImpl_Factory(
      Provider<GetAffiliateInfoUseCase> getAffiliateInfoUseCaseProvider) {
    this.getAffiliateInfoUseCaseProvider = getAffiliateInfoUseCaseProvider;
  }

  @Override
  public GetOfflineAffiliateInfoUseCaseImpl get() {
    return newInstance(getAffiliateInfoUseCaseProvider.get());
  }

  public static GetOfflineAffiliateInfoUseCaseImpl_Factory create(
      Provider<GetAffiliateInfoUseCase> getAffiliateInfoUseCaseProvider) {
    return new GetOfflineAffiliateInfoUseCaseImpl_Factory(getAffiliateInfoUseCaseProvider);
  }

  /**
   * Static, so callers that already hold a GetAffiliateInfoUseCase can build the implementation
   * without going through any provider.
   */
  public static GetOfflineAffiliateInfoUseCaseImpl newInstance(
      GetAffiliateInfoUseCase getAffiliateInfoUseCase) {
    return new GetOfflineAffiliateInfoUseCaseImpl(getAffiliateInfoUseCase);
  }
}
