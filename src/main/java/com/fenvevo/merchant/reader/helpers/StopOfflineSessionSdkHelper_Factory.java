/*
 * Builds StopOfflineSessionSdkHelper objects for Dagger from a StopOfflineSessionUseCase provider
 * and a CoroutinesDispatcherProvider provider. create() and the constructor only hold them. Each
 * get() resolves the use case first, then the dispatcher provider, and hands both through
 * newInstance to the helper's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StopOfflineSessionUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StopOfflineSessionSdkHelper_Factory implements Factory<StopOfflineSessionSdkHelper> {
  private final Provider<StopOfflineSessionUseCase> stopOfflineSessionUseCaseProvider;

  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  public StopOfflineSessionSdkHelper_Factory(
      Provider<StopOfflineSessionUseCase> stopOfflineSessionUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.stopOfflineSessionUseCaseProvider = stopOfflineSessionUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public StopOfflineSessionSdkHelper get() {
    // Nothing is cached, so every call resolves both providers again and returns a separate
    // helper, forwarding provider results unchecked.
    return newInstance(stopOfflineSessionUseCaseProvider.get(), dispatcherProvider.get());
  }

  public static StopOfflineSessionSdkHelper_Factory create(
      Provider<StopOfflineSessionUseCase> stopOfflineSessionUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new StopOfflineSessionSdkHelper_Factory(stopOfflineSessionUseCaseProvider, dispatcherProvider);
  }

  /**
   * Direct construction path for code that already holds the use case and dispatcher provider,
   * taking them in the same order as get().
   */
  public static StopOfflineSessionSdkHelper newInstance(
      StopOfflineSessionUseCase stopOfflineSessionUseCase,
      CoroutinesDispatcherProvider dispatcherProvider) {
    return new StopOfflineSessionSdkHelper(stopOfflineSessionUseCase, dispatcherProvider);
  }
}
