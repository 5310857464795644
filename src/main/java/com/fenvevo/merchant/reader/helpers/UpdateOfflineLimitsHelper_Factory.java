/*
 * Supplies UpdateOfflineLimitsHelper objects for Dagger from one provider of
 * UpdateOfflineLimitationsIfEnabledUseCase. The constructor and create() only store that provider.
 * Each get() resolves the use case and passes it through newInstance to the helper's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.offline.usecase.UpdateOfflineLimitationsIfEnabledUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateOfflineLimitsHelper_Factory implements Factory<UpdateOfflineLimitsHelper> {
  private final Provider<UpdateOfflineLimitationsIfEnabledUseCase> updateOfflineLimitationsIfEnabledUseCaseProvider;

  public UpdateOfflineLimitsHelper_Factory(
      Provider<UpdateOfflineLimitationsIfEnabledUseCase> updateOfflineLimitationsIfEnabledUseCaseProvider) {
    this.updateOfflineLimitationsIfEnabledUseCaseProvider = updateOfflineLimitationsIfEnabledUseCaseProvider;
  }

  @Override
  public UpdateOfflineLimitsHelper get() {
    // A new helper is built on each call, and the resolved use case is forwarded without a null
    // check.
    return newInstance(updateOfflineLimitationsIfEnabledUseCaseProvider.get());
  }

  public static UpdateOfflineLimitsHelper_Factory create(
      Provider<UpdateOfflineLimitationsIfEnabledUseCase> updateOfflineLimitationsIfEnabledUseCaseProvider) {
    return new UpdateOfflineLimitsHelper_Factory(updateOfflineLimitationsIfEnabledUseCaseProvider);
  }

  /**
   * Lets code that already holds the use case construct the helper directly, without a provider.
   */
  public static UpdateOfflineLimitsHelper newInstance(
      UpdateOfflineLimitationsIfEnabledUseCase updateOfflineLimitationsIfEnabledUseCase) {
    return new UpdateOfflineLimitsHelper(updateOfflineLimitationsIfEnabledUseCase);
  }
}
