/*
 * Builds LoginViewModel.Factory objects, the factory nested in LoginViewModel, from three
 * dependencies: a FirebaseWrapper, an UpdateOfflineLimitationsIfEnabledUseCase and a
 * LegacyLoginObservabilityLogger. The three providers are stored at construction. Each get pulls
 * one value from each provider and passes them to newInstance in the order the nested factory's
 * constructor takes them.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.base.analytics.observability.FirebaseWrapper;
import com.fenvevo.merchant.reader.offline.usecase.UpdateOfflineLimitationsIfEnabledUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory_Factory implements Factory<LoginViewModel.Factory> {
  private final Provider<FirebaseWrapper> firebaseWrapperProvider;

  private final Provider<UpdateOfflineLimitationsIfEnabledUseCase> updateOfflineLimitationsIfEnabledUseCaseProvider;

  private final Provider<LegacyLoginObservabilityLogger> legacyLoginObservabilityLoggerProvider;

  public LoginViewModel_Factory_Factory(Provider<FirebaseWrapper> firebaseWrapperProvider,
      Provider<UpdateOfflineLimitationsIfEnabledUseCase> updateOfflineLimitationsIfEnabledUseCaseProvider,
      Provider<LegacyLoginObservabilityLogger> legacyLoginObservabilityLoggerProvider) {
    this.firebaseWrapperProvider = firebaseWrapperProvider;
    this.updateOfflineLimitationsIfEnabledUseCaseProvider = updateOfflineLimitationsIfEnabledUseCaseProvider;
    this.legacyLoginObservabilityLoggerProvider = legacyLoginObservabilityLoggerProvider;
  }

  @Override
  public LoginViewModel.Factory get() {
    // The providers are queried once per call, left to right, so a provider that throws stops the
    // call before the later ones run and before anything is built.
    return newInstance(firebaseWrapperProvider.get(), updateOfflineLimitationsIfEnabledUseCaseProvider.get(), legacyLoginObservabilityLoggerProvider.get());
  }

  public static LoginViewModel_Factory_Factory create(
      Provider<FirebaseWrapper> firebaseWrapperProvider,
      Provider<UpdateOfflineLimitationsIfEnabledUseCase> updateOfflineLimitationsIfEnabledUseCaseProvider,
      Provider<LegacyLoginObservabilityLogger> legacyLoginObservabilityLoggerProvider) {
    return new LoginViewModel_Factory_Factory(firebaseWrapperProvider, updateOfflineLimitationsIfEnabledUseCaseProvider, legacyLoginObservabilityLoggerProvider);
  }

  /**
   * Argument order must match the LoginViewModel.Factory constructor; the three parameter types
   * differ, so a swap would not compile, but a new parameter must keep that order.
   */
  public static LoginViewModel.Factory newInstance(FirebaseWrapper firebaseWrapper,
      UpdateOfflineLimitationsIfEnabledUseCase updateOfflineLimitationsIfEnabledUseCase,
      LegacyLoginObservabilityLogger legacyLoginObservabilityLogger) {
    return new LoginViewModel.Factory(firebaseWrapper, updateOfflineLimitationsIfEnabledUseCase, legacyLoginObservabilityLogger);
  }
}
