/*
 * Supplies IdentityModel for Dagger from providers of the login toggle, the auth request provider
 * and the device UUID factory. get resolves all three, and newInstance passes them to the
 * IdentityModel constructor, which only stores them.
 */
package com.fenvevo.identity.login.models;

import com.fenvevo.core.system.uuid.DeviceUuidFactory;
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IdentityModel_Factory implements Factory<IdentityModel> {
  private final Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider;

  private final Provider<AuthRequestProvider> authRequestProvider;

  private final Provider<DeviceUuidFactory> deviceUuidFactoryProvider;

  public IdentityModel_Factory(
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<AuthRequestProvider> authRequestProvider,
      Provider<DeviceUuidFactory> deviceUuidFactoryProvider) {
    this.identityAuthLoginToggleProvider = identityAuthLoginToggleProvider;
    this.authRequestProvider = authRequestProvider;
    this.deviceUuidFactoryProvider = deviceUuidFactoryProvider;
  }

  @Override
  public IdentityModel get() {
    // Each call builds a separate IdentityModel. This method does not apply the @Singleton on
    // IdentityModel, so whether a single session is shared depends on how the factory is used.
    return newInstance(identityAuthLoginToggleProvider.get(), authRequestProvider.get(), deviceUuidFactoryProvider.get());
  }

  public static IdentityModel_Factory create(
      Provider<IdentityAuthLoginToggle> identityAuthLoginToggleProvider,
      Provider<AuthRequestProvider> authRequestProvider,
      Provider<DeviceUuidFactory> deviceUuidFactoryProvider) {
    return new IdentityModel_Factory(identityAuthLoginToggleProvider, authRequestProvider, deviceUuidFactoryProvider);
  }

  /**
   * The toggle must be non-null: IdentityModel.isLoggedIn calls isEnabled on it without a null
   * check, unlike getAccessToken.
   */
  public static IdentityModel newInstance(IdentityAuthLoginToggle identityAuthLoginToggle,
      AuthRequestProvider authRequestProvider, DeviceUuidFactory deviceUUID) {
    return new IdentityModel(identityAuthLoginToggle, authRequestProvider, deviceUUID);
  }
}
