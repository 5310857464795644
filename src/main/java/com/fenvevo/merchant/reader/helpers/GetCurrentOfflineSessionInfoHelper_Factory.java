/*
 * Builds GetCurrentOfflineSessionInfoHelper objects for Dagger from four providers: the
 * offline-session-info use case, a coroutine dispatcher provider, the IdentityModel and the
 * same-merchant validation use case. The constructor and create() only store the providers, so
 * construction of the factory resolves none of them. Each get() resolves all four and passes them,
 * in a fixed order, through newInstance to the helper's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.identity.login.models.IdentityModel;
import com.fenvevo.merchant.reader.offline.usecase.GetCurrentOfflineSessionInfoUseCase;
import com.fenvevo.merchant.reader.offline.usecase.ValidateSameMerchantUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetCurrentOfflineSessionInfoHelper_Factory implements Factory<GetCurrentOfflineSessionInfoHelper> {
  private final Provider<GetCurrentOfflineSessionInfoUseCase> useCaseProvider;

  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  private final Provider<IdentityModel> identityModelProvider;

  private final Provider<ValidateSameMerchantUseCase> validateSameMerchantUseCaseProvider;

  public GetCurrentOfflineSessionInfoHelper_Factory(
      Provider<GetCurrentOfflineSessionInfoUseCase> useCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider,
      Provider<IdentityModel> identityModelProvider,
      Provider<ValidateSameMerchantUseCase> validateSameMerchantUseCaseProvider) {
    this.useCaseProvider = useCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.identityModelProvider = identityModelProvider;
    this.validateSameMerchantUseCaseProvider = validateSameMerchantUseCaseProvider;
  }

  @Override
  public GetCurrentOfflineSessionInfoHelper get() {
    // The providers are resolved left to right in the order the fields are declared, so any work
    // done while resolving them happens in that order. A new helper comes back on every call, and
    // values are forwarded without null checks.
    return newInstance(useCaseProvider.get(), dispatcherProvider.get(), identityModelProvider.get(), validateSameMerchantUseCaseProvider.get());
  }

  public static GetCurrentOfflineSessionInfoHelper_Factory create(
      Provider<GetCurrentOfflineSessionInfoUseCase> useCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider,
      Provider<IdentityModel> identityModelProvider,
      Provider<ValidateSameMerchantUseCase> validateSameMerchantUseCaseProvider) {
    // Only wraps the providers, which defers resolving every dependency until get() runs.
    return new GetCurrentOfflineSessionInfoHelper_Factory(useCaseProvider, dispatcherProvider, identityModelProvider, validateSameMerchantUseCaseProvider);
  }

  /**
   * Parameter order matches both get() and the constructor below. Reordering one of them without
   * the others would still compile wherever the swapped types differ, but callers passing
   * positional arguments would need updating.
   */
  public static GetCurrentOfflineSessionInfoHelper newInstance(
      GetCurrentOfflineSessionInfoUseCase useCase, CoroutinesDispatcherProvider dispatcherProvider,
      IdentityModel identityModel, ValidateSameMerchantUseCase validateSameMerchantUseCase) {
    return new GetCurrentOfflineSessionInfoHelper(useCase, dispatcherProvider, identityModel, validateSameMerchantUseCase);
  }
}
