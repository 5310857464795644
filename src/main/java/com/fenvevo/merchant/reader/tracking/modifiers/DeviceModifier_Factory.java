/*
 * Dagger factory for DeviceModifier, which needs DeviceInformation and an Android Context; the two
 * dependencies are resolved at different times.
 */
package com.fenvevo.merchant.reader.tracking.modifiers;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceModifier_Factory implements Factory<DeviceModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<Context> contextProvider;

  public DeviceModifier_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<Context> contextProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceModifier get() {
    // Context is taken from its provider now, while DeviceInformation stays deferred behind a
    // memoizing Lazy until the modifier first reads it; argument order must match the
    // DeviceModifier constructor.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider), contextProvider.get());
  }

  public static DeviceModifier_Factory create(Provider<DeviceInformation> deviceInformationProvider,
      Provider<Context> contextProvider) {
    return new DeviceModifier_Factory(deviceInformationProvider, contextProvider);
  }

  /**
   * Lets callers that already hold both values skip the providers.
   */
  public static DeviceModifier newInstance(Lazy<DeviceInformation> deviceInformation,
      Context context) {
    return new DeviceModifier(deviceInformation, context);
  }
}
