/*
 * Supplies EnvironmentHandlerContractImpl objects to Dagger's dependency graph from a single
 * EnvironmentHandler provider. The constructor and create() only store that provider. Each call to
 * get() resolves it and passes the result through newInstance to the
 * EnvironmentHandlerContractImpl constructor.
 */
package com.fenvevo.merchant.reader.environment;

import com.fenvevo.core.system.environment.EnvironmentHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnvironmentHandlerContractImpl_Factory implements Factory<EnvironmentHandlerContractImpl> {
  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public EnvironmentHandlerContractImpl_Factory(
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public EnvironmentHandlerContractImpl get() {
    // A new object is built on every call because this class caches nothing, and whatever the
    // provider returns, null included, goes to the constructor unchecked.
    return newInstance(environmentHandlerProvider.get());
  }

  public static EnvironmentHandlerContractImpl_Factory create(
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new EnvironmentHandlerContractImpl_Factory(environmentHandlerProvider);
  }

  public static EnvironmentHandlerContractImpl newInstance(
      EnvironmentHandler environmentHandler) {
    return new EnvironmentHandlerContractImpl(environmentHandler);
  }
}
