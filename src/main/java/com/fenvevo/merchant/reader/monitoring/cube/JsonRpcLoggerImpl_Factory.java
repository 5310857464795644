/*
 * Assembles JsonRpcLoggerImpl for dependency injection from four providers: observability, the
 * identity login toggle, a Gson instance and the environment handler. The constructor and create
 * only store the providers, so nothing is resolved until get is called. get then calls each
 * provider once, in field order, and forwards the results to newInstance, which invokes the
 * four-argument constructor.
 */
package com.fenvevo.merchant.reader.monitoring.cube;

import com.google.gson.Gson;
import com.fenvevo.core.system.environment.EnvironmentHandler;
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle;
import com.fenvevo.observabilitylib.ObservabilityProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JsonRpcLoggerImpl_Factory implements Factory<JsonRpcLoggerImpl> {
  private final Provider<ObservabilityProvider> observabilityProvider;

  private final Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public JsonRpcLoggerImpl_Factory(Provider<ObservabilityProvider> observabilityProvider,
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<Gson> gsonProvider, Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.observabilityProvider = observabilityProvider;
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.gsonProvider = gsonProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public JsonRpcLoggerImpl get() {
    // Each call returns a new JsonRpcLoggerImpl, and whether the Gson or other dependencies are
    // shared between loggers depends only on the providers passed to create.
    return newInstance(observabilityProvider.get(), identityAuthLoginToggleProvider.get(), gsonProvider.get(), environmentHandlerProvider.get());
  }

  public static JsonRpcLoggerImpl_Factory create(Provider<ObservabilityProvider> observabilityProvider,
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<Gson> gsonProvider, Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new JsonRpcLoggerImpl_Factory(observabilityProvider, identityAuthLoginToggleProvider, gsonProvider, environmentHandlerProvider);
  }

  /**
   * Takes the dependencies in the same order as the constructor, so adding or reordering
   * constructor parameters needs matching changes here, in get and in create.
   */
  public static JsonRpcLoggerImpl newInstance(ObservabilityProvider observabilityProvider,
      IdentityAuthLoginToggle identityAuthLoginToggle, Gson gson,
      EnvironmentHandler environmentHandler) {
    return new JsonRpcLoggerImpl(observabilityProvider, identityAuthLoginToggle, gson, environmentHandler);
  }
}
