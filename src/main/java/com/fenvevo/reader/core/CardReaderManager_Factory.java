/*
 * Builds CardReaderManager objects for injection. The factory holds one Provider per constructor
 * dependency: the Android context, the EventBus, remote config and feature flag access, the config
 * provider, secure pairing tracking and the observability adapter. get() asks each provider for a
 * value in constructor order and passes the values to newInstance(), which only calls the
 * CardReaderManager constructor. create() wraps the same providers in a new factory.
 */
package com.fenvevo.reader.core;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.reader.core.tracking.ReaderCoreObservabilityAdapterApi;
import com.fenvevo.reader.core.tracking.SecurePairingTracking;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

public final class CardReaderManager_Factory implements Factory<CardReaderManager> {
  private final Provider<Context> contextProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<RemoteConfigFlag> remoteConfigFlagProvider;

  private final Provider<ConfigProvider> configProvider;

  private final Provider<SecurePairingTracking> securePairingTrackingProvider;

  private final Provider<ReaderCoreObservabilityAdapterApi> readerCoreObservabilityAdapterApiProvider;

  /**
   * The providers are stored as given; none are read until get() is called.
   */
  public CardReaderManager_Factory(Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider, Provider<ConfigProvider> configProvider,
      Provider<SecurePairingTracking> securePairingTrackingProvider,
      Provider<ReaderCoreObservabilityAdapterApi> readerCoreObservabilityAdapterApiProvider) {
    this.contextProvider = contextProvider;
    this.eventBusProvider = eventBusProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.remoteConfigFlagProvider = remoteConfigFlagProvider;
    this.configProvider = configProvider;
    this.securePairingTrackingProvider = securePairingTrackingProvider;
    this.readerCoreObservabilityAdapterApiProvider = readerCoreObservabilityAdapterApiProvider;
  }

  /**
   * Every call reads all seven providers and returns a new CardReaderManager. Whether two managers
   * share, say, the same EventBus depends only on how that provider is bound.
   */
  @Override
  public CardReaderManager get() {
    return newInstance(contextProvider.get(), eventBusProvider.get(), remoteConfigProvider.get(), remoteConfigFlagProvider.get(), configProvider.get(), securePairingTrackingProvider.get(), readerCoreObservabilityAdapterApiProvider.get());
  }

  /**
   * A new factory is returned each time, unlike the single cached instance that
   * CurrencyFormatterContractImpl_Factory hands out.
   */
  public static CardReaderManager_Factory create(Provider<Context> contextProvider,
      Provider<EventBus> eventBusProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider, Provider<ConfigProvider> configProvider,
      Provider<SecurePairingTracking> securePairingTrackingProvider,
      Provider<ReaderCoreObservabilityAdapterApi> readerCoreObservabilityAdapterApiProvider) {
    return new CardReaderManager_Factory(contextProvider, eventBusProvider, remoteConfigProvider, remoteConfigFlagProvider, configProvider, securePairingTrackingProvider, readerCoreObservabilityAdapterApiProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a caller holding every value can build a
   * manager without any providers.
   */
  public static CardReaderManager newInstance(Context context, EventBus eventBus,
      RemoteConfig remoteConfig, RemoteConfigFlag remoteConfigFlag, ConfigProvider configProvider,
      SecurePairingTracking securePairingTracking,
      ReaderCoreObservabilityAdapterApi readerCoreObservabilityAdapterApi) {
    return new CardReaderManager(context, eventBus, remoteConfig, remoteConfigFlag, configProvider, securePairingTracking, readerCoreObservabilityAdapterApi);
  }
}
