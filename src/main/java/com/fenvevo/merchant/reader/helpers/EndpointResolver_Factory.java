/*
 * Builds EndpointResolver objects for Dagger from two providers, one for
 * IsMergedCheckoutEnabledUseCase and one for EnvironmentHandler. The constructor and create() only
 * keep the providers, so nothing is resolved until get() is called. get() then pulls one value
 * from each provider and hands both, in the same order, to newInstance, which calls the
 * EndpointResolver constructor.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.usecase.IsMergedCheckoutEnabledUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EndpointResolver_Factory implements Factory<EndpointResolver> {
  private final Provider<IsMergedCheckoutEnabledUseCase> isMergedCheckoutEnabledUseCaseProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public EndpointResolver_Factory(
      Provider<IsMergedCheckoutEnabledUseCase> isMergedCheckoutEnabledUseCaseProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.isMergedCheckoutEnabledUseCaseProvider = isMergedCheckoutEnabledUseCaseProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public EndpointResolver get() {
    // Java evaluates arguments left to right, so the use case is always resolved before the
    // environment handler, and each call yields a separate resolver.
    return newInstance(isMergedCheckoutEnabledUseCaseProvider.get(), environmentHandlerProvider.get());
  }

  public static EndpointResolver_Factory create(
      Provider<IsMergedCheckoutEnabledUseCase> isMergedCheckoutEnabledUseCaseProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new EndpointResolver_Factory(isMergedCheckoutEnabledUseCaseProvider, environmentHandlerProvider);
  }

  /**
   * Lets code that already holds both dependencies build a resolver without going through
   * providers.
   */
  public static EndpointResolver newInstance(
      IsMergedCheckoutEnabledUseCase isMergedCheckoutEnabledUseCase,
      EnvironmentHandler environmentHandler) {
    return new EndpointResolver(isMergedCheckoutEnabledUseCase, environmentHandler);
  }
}
