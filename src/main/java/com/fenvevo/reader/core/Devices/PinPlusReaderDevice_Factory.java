/*
 * Builds PinPlusReaderDevice objects for injection. Each device is tied to a CardReaderManager, a
 * device ID and ReaderParameters, plus remote config, feature flag, pairing tracking and
 * observability dependencies. The factory stores one Provider for each; get() reads all seven in
 * constructor order and passes them to newInstance(), which calls the PinPlusReaderDevice
 * constructor. create() builds a new factory from the same providers.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.tracking.ReaderCoreObservabilityAdapterApi;
import com.fenvevo.reader.core.tracking.SecurePairingTracking;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinPlusReaderDevice_Factory implements Factory<PinPlusReaderDevice> {
  private final Provider<CardReaderManager> managerProvider;

  /**
   * The ID type is nested in CardReaderDevice; the value each device gets comes from this
   * provider's binding.
   */
  private final Provider<CardReaderDevice.DeviceId> deviceIdProvider;

  private final Provider<ReaderParameters> readerParametersProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<RemoteConfigFlag> remoteConfigFlagProvider;

  private final Provider<SecurePairingTracking> securePairingTrackingProvider;

  private final Provider<ReaderCoreObservabilityAdapterApi> observabilityAdapterApiProvider;

  /**
   * Only the providers are kept; nothing is resolved until get() is called.
   */
  public PinPlusReaderDevice_Factory(Provider<CardReaderManager> managerProvider,
      Provider<CardReaderDevice.DeviceId> deviceIdProvider,
      Provider<ReaderParameters> readerParametersProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider,
      Provider<SecurePairingTracking> securePairingTrackingProvider,
      Provider<ReaderCoreObservabilityAdapterApi> observabilityAdapterApiProvider) {
    this.managerProvider = managerProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.readerParametersProvider = readerParametersProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.remoteConfigFlagProvider = remoteConfigFlagProvider;
    this.securePairingTrackingProvider = securePairingTrackingProvider;
    this.observabilityAdapterApiProvider = observabilityAdapterApiProvider;
  }

  /**
   * Each call returns a new device. Whether devices share one CardReaderManager or one set of
   * ReaderParameters depends on how managerProvider and readerParametersProvider are bound.
   */
  @Override
  public PinPlusReaderDevice get() {
    return newInstance(managerProvider.get(), deviceIdProvider.get(), readerParametersProvider.get(), remoteConfigProvider.get(), remoteConfigFlagProvider.get(), securePairingTrackingProvider.get(), observabilityAdapterApiProvider.get());
  }

  public static PinPlusReaderDevice_Factory create(Provider<CardReaderManager> managerProvider,
      Provider<CardReaderDevice.DeviceId> deviceIdProvider,
      Provider<ReaderParameters> readerParametersProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider,
      Provider<SecurePairingTracking> securePairingTrackingProvider,
      Provider<ReaderCoreObservabilityAdapterApi> observabilityAdapterApiProvider) {
    return new PinPlusReaderDevice_Factory(managerProvider, deviceIdProvider, readerParametersProvider, remoteConfigProvider, remoteConfigFlagProvider, securePairingTrackingProvider, observabilityAdapterApiProvider);
  }

  /**
   * Accepts values that are already resolved, so a device can be built without providers when the
   * caller already holds the manager, ID and parameters.
   */
  public static PinPlusReaderDevice newInstance(CardReaderManager manager,
      CardReaderDevice.DeviceId deviceId, ReaderParameters readerParameters,
      RemoteConfig remoteConfig, RemoteConfigFlag remoteConfigFlag,
      SecurePairingTracking securePairingTracking,
      ReaderCoreObservabilityAdapterApi observabilityAdapterApi) {
    return new PinPlusReaderDevice(manager, deviceId, readerParameters, remoteConfig, remoteConfigFlag, securePairingTracking, observabilityAdapterApi);
  }
}
