/*
 * Assembles TokenProviderStrategy for Dagger from a login toggle, three token sources and an
 * optional LockAppManager. The token sources are the app-auth TokenProvider, the
 * ImpersonationTokenProvider and the LegacyTokenProvider. The toggle and the token sources are
 * resolved eagerly on each get(). The lock manager is passed as a dagger.Lazy, so its Optional is
 * looked up only when the strategy asks for it. create() holds the five providers, and
 * newInstance() is the single constructor path.
 */
package com.fenvevo.identity.login.tokenprovider;

import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider;
import com.fenvevo.identity.auth.api.token.provider.TokenProvider;
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle;
import com.fenvevo.staff.api.LockAppManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import java.util.Optional;

import javax.inject.Provider;

public final class TokenProviderStrategy_Factory implements Factory<TokenProviderStrategy> {
  private final Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final Provider<TokenProvider> appAuthTokenProvider;

  private final Provider<ImpersonationTokenProvider> impersonationTokenProvider;

  private final Provider<LegacyTokenProvider> legacyTokenProvider;

  /**
   * This binding yields an Optional, so an empty Optional is a valid value when no LockAppManager
   * is available.
   */
  private final Provider<Optional<LockAppManager>> lockAppManagerProvider;

  public TokenProviderStrategy_Factory(
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<TokenProvider> appAuthTokenProvider,
      Provider<ImpersonationTokenProvider> impersonationTokenProvider,
      Provider<LegacyTokenProvider> legacyTokenProvider,
      Provider<Optional<LockAppManager>> lockAppManagerProvider) {
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.appAuthTokenProvider = appAuthTokenProvider;
    this.impersonationTokenProvider = impersonationTokenProvider;
    this.legacyTokenProvider = legacyTokenProvider;
    this.lockAppManagerProvider = lockAppManagerProvider;
  }

  @Override
  public TokenProviderStrategy get() {
    // Order of steps: the toggle and the three token providers are fetched immediately, in that
    // sequence. Only after that is the lock-manager provider wrapped by DoubleCheck.lazy, which
    // does no lookup here and memoizes the first value it later returns.
    return newInstance(identityAuthLoginToggleProvider.get(), appAuthTokenProvider.get(), impersonationTokenProvider.get(), legacyTokenProvider.get(), DoubleCheck.lazy(lockAppManagerProvider));
  }

  public static TokenProviderStrategy_Factory create(
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<TokenProvider> appAuthTokenProvider,
      Provider<ImpersonationTokenProvider> impersonationTokenProvider,
      Provider<LegacyTokenProvider> legacyTokenProvider,
      Provider<Optional<LockAppManager>> lockAppManagerProvider) {
    return new TokenProviderStrategy_Factory(identityAuthLoginToggleProvider, appAuthTokenProvider, impersonationTokenProvider, legacyTokenProvider, lockAppManagerProvider);
  }

  /**
   * Because this method takes a Lazy, direct callers can defer or skip resolving the lock manager
   * in the same way get() does.
   */
  public static TokenProviderStrategy newInstance(
      IdentityAuthLoginToggle identityAuthLoginToggle, TokenProvider appAuthTokenProvider,
      ImpersonationTokenProvider impersonationTokenProvider,
      LegacyTokenProvider legacyTokenProvider,
      Lazy<Optional<LockAppManager>> lockAppManagerLazy) {
    return new TokenProviderStrategy(identityAuthLoginToggle, appAuthTokenProvider, impersonationTokenProvider, legacyTokenProvider, lockAppManagerLazy);
  }
}
