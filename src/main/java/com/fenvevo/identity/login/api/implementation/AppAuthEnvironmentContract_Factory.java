/*
 * Builds AppAuthEnvironmentContract objects for Dagger from a provider of EnvironmentHandler.
 * create wraps the provider, get pulls a handler from it, and newInstance calls the constructor
 * directly.
 */
package com.fenvevo.identity.login.api.implementation;

import com.fenvevo.core.system.environment.EnvironmentHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppAuthEnvironmentContract_Factory implements Factory<AppAuthEnvironmentContract> {
  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public AppAuthEnvironmentContract_Factory(
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public AppAuthEnvironmentContract get() {
    // The handler is fetched at call time, not when the factory is built, so each get yields a new
    // contract.
    return newInstance(environmentHandlerProvider.get());
  }

  public static AppAuthEnvironmentContract_Factory create(
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new AppAuthEnvironmentContract_Factory(environmentHandlerProvider);
  }

  public static AppAuthEnvironmentContract newInstance(EnvironmentHandler environmentHandler) {
    return new AppAuthEnvironmentContract(environmentHandler);
  }
}
