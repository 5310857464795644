/*
 * Builds InvalidTokenCallback objects whose six dependencies arrive as dagger Lazy handles instead
 * of ready instances. The factory stores six providers; get wraps each one in DoubleCheck.lazy and
 * passes the six handles to newInstance, which calls the InvalidTokenCallback constructor. No
 * dependency is resolved while the callback is built: each is created only when the callback first
 * calls get on its handle, and is then cached for that handle.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin.api.implementation;

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider;
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.identity.login.observability.IdentityObservabilityLogger;
import com.fenvevo.identity.login.observability.LoginFlowTracker;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvalidTokenCallback_Factory implements Factory<InvalidTokenCallback> {
  /**
   * Fields whose dependency type already ends in Provider are named after the type alone, so
   * loginIntentProvider, coroutinesDispatcherProvider and authRequestProvider hold a Provider of
   * that type, not an instance of it.
   */
  private final Provider<LoginIntentProvider> loginIntentProvider;

  private final Provider<RemoteConfigFlag> remoteConfigFlagProvider;

  private final Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider;

  private final Provider<LoginFlowTracker> loginFlowTrackerProvider;

  private final Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider;

  private final Provider<AuthRequestProvider> authRequestProvider;

  public InvalidTokenCallback_Factory(Provider<LoginIntentProvider> loginIntentProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider,
      Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider,
      Provider<LoginFlowTracker> loginFlowTrackerProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Provider<AuthRequestProvider> authRequestProvider) {
    this.loginIntentProvider = loginIntentProvider;
    this.remoteConfigFlagProvider = remoteConfigFlagProvider;
    this.identityObservabilityLoggerProvider = identityObservabilityLoggerProvider;
    this.loginFlowTrackerProvider = loginFlowTrackerProvider;
    this.coroutinesDispatcherProvider = coroutinesDispatcherProvider;
    this.authRequestProvider = authRequestProvider;
  }

  @Override
  public InvalidTokenCallback get() {
    // New Lazy wrappers are made on every call, so two callbacks from this factory never share a
    // cached value through them. Within one callback, each DoubleCheck handle calls its provider
    // at most once, on the first get, using thread-safe double-checked locking.
    return newInstance(DoubleCheck.lazy(loginIntentProvider), DoubleCheck.lazy(remoteConfigFlagProvider), DoubleCheck.lazy(identityObservabilityLoggerProvider), DoubleCheck.lazy(loginFlowTrackerProvider), DoubleCheck.lazy(coroutinesDispatcherProvider), DoubleCheck.lazy(authRequestProvider));
  }

  public static InvalidTokenCallback_Factory create(
      Provider<LoginIntentProvider> loginIntentProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider,
      Provider<IdentityObservabilityLogger> identityObservabilityLoggerProvider,
      Provider<LoginFlowTracker> loginFlowTrackerProvider,
      Provider<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Provider<AuthRequestProvider> authRequestProvider) {
    return new InvalidTokenCallback_Factory(loginIntentProvider, remoteConfigFlagProvider, identityObservabilityLoggerProvider, loginFlowTrackerProvider, coroutinesDispatcherProvider, authRequestProvider);
  }

  /**
   * The parameters keep the order that create uses, and the constructor receives them unchanged in
   * that same order.
   */
  public static InvalidTokenCallback newInstance(Lazy<LoginIntentProvider> loginIntentProvider,
      Lazy<RemoteConfigFlag> remoteConfigFlag,
      Lazy<IdentityObservabilityLogger> identityObservabilityLogger,
      Lazy<LoginFlowTracker> loginFlowTracker,
      Lazy<CoroutinesDispatcherProvider> coroutinesDispatcherProvider,
      Lazy<AuthRequestProvider> authRequestProvider) {
    return new InvalidTokenCallback(loginIntentProvider, remoteConfigFlag, identityObservabilityLogger, loginFlowTracker, coroutinesDispatcherProvider, authRequestProvider);
  }
}
