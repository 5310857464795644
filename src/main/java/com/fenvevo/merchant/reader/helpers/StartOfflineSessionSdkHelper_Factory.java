/*
 * Builds StartOfflineSessionSdkHelper objects for Dagger from a StartOfflineSessionUseCase
 * provider and a CoroutinesDispatcherProvider provider. The constructor and create() only store
 * these, and nothing is resolved until get(). get() then fetches the use case and the dispatcher
 * provider, in that order, and passes them through newInstance to the helper's constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StartOfflineSessionUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartOfflineSessionSdkHelper_Factory implements Factory<StartOfflineSessionSdkHelper> {
  private final Provider<StartOfflineSessionUseCase> startOfflineSessionUseCaseProvider;

  private final Provider<CoroutinesDispatcherProvider> dispatcherProvider;

  public StartOfflineSessionSdkHelper_Factory(
      Provider<StartOfflineSessionUseCase> startOfflineSessionUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.startOfflineSessionUseCaseProvider = startOfflineSessionUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public StartOfflineSessionSdkHelper get() {
    // A fresh helper is created on each call, and any value the providers return is passed on
    // without checks.
    return newInstance(startOfflineSessionUseCaseProvider.get(), dispatcherProvider.get());
  }

  public static StartOfflineSessionSdkHelper_Factory create(
      Provider<StartOfflineSessionUseCase> startOfflineSessionUseCaseProvider,
      Provider<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new StartOfflineSessionSdkHelper_Factory(startOfflineSessionUseCaseProvider, dispatcherProvider);
  }

  /**
   * Allows building the helper directly from an already-obtained use case and dispatcher provider,
   * bypassing Dagger providers entirely.
   */
  public static StartOfflineSessionSdkHelper newInstance(
      StartOfflineSessionUseCase startOfflineSessionUseCase,
      CoroutinesDispatcherProvider dispatcherProvider) {
    return new StartOfflineSessionSdkHelper(startOfflineSessionUseCase, dispatcherProvider);
  }
}
