/*
 * Builds IdentityAuthLoginToggle instances for Dagger from a provider of
 * IdentityAuthLoginToggleContract. get resolves the contract and passes it through newInstance to
 * the toggle's constructor.
 */
package com.fenvevo.identity.login.helpers;

import com.fenvevo.identity.login.IdentityAuthLoginToggleContract;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityAuthLoginToggle_Factory implements Factory<IdentityAuthLoginToggle> {
  private final Provider<IdentityAuthLoginToggleContract> authLoginToggleContractProvider;

  public IdentityAuthLoginToggle_Factory(
      Provider<IdentityAuthLoginToggleContract> authLoginToggleContractProvider) {
    this.authLoginToggleContractProvider = authLoginToggleContractProvider;
  }

  @Override
  public IdentityAuthLoginToggle get() {
    // A new toggle is made on every call, wrapping whatever contract the provider returns at that
    // moment.
    return newInstance(authLoginToggleContractProvider.get());
  }

  public static IdentityAuthLoginToggle_Factory create(
      Provider<IdentityAuthLoginToggleContract> authLoginToggleContractProvider) {
    return new IdentityAuthLoginToggle_Factory(authLoginToggleContractProvider);
  }

  /**
   * Direct construction path that skips the provider; get relies on it.
   */
  public static IdentityAuthLoginToggle newInstance(
      IdentityAuthLoginToggleContract authLoginToggleContract) {
    return new IdentityAuthLoginToggle(authLoginToggleContract);
  }
}
