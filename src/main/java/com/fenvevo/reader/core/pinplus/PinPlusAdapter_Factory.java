/*
 * Builds PinPlusAdapter instances for Dagger. The factory keeps one Provider for each adapter
 * dependency. Each get() call asks every provider for a value and passes them to newInstance,
 * which runs the adapter constructor. create builds the factory from providers, and newInstance
 * can be called directly when the dependencies are already at hand. Nothing is cached here, so
 * every get() returns a new adapter.
 */
package com.fenvevo.reader.core.pinplus;

import android.content.Context;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.tracking.SecurePairingTracking;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinPlusAdapter_Factory implements Factory<PinPlusAdapter> {
  /**
   * Each provider field matches one PinPlusAdapter constructor parameter; the factory only keeps
   * them and reads them in get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<ReaderParameters> readerParametersProvider;

  private final Provider<TransportController.TransportControllerListener> listenerProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<RemoteConfigFlag> remoteConfigFlagProvider;

  private final Provider<CardReaderManager> cardReaderManagerProvider;

  private final Provider<SecurePairingTracking> securePairingTrackingProvider;

  public PinPlusAdapter_Factory(Provider<Context> contextProvider,
      Provider<ReaderParameters> readerParametersProvider,
      Provider<TransportController.TransportControllerListener> listenerProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider,
      Provider<CardReaderManager> cardReaderManagerProvider,
      Provider<SecurePairingTracking> securePairingTrackingProvider) {
    this.contextProvider = contextProvider;
    this.readerParametersProvider = readerParametersProvider;
    this.listenerProvider = listenerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.remoteConfigFlagProvider = remoteConfigFlagProvider;
    this.cardReaderManagerProvider = cardReaderManagerProvider;
    this.securePairingTrackingProvider = securePairingTrackingProvider;
  }

  @Override
  public PinPlusAdapter get() {
    // The providers are queried in constructor-parameter order on every call, so any provider that
    // creates objects yields fresh ones each time; reordering these arguments would mismatch the
    // parameter types.
    return newInstance(contextProvider.get(), readerParametersProvider.get(), listenerProvider.get(), remoteConfigProvider.get(), remoteConfigFlagProvider.get(), cardReaderManagerProvider.get(), securePairingTrackingProvider.get());
  }

  /**
   * Static entry point that only wraps the given providers; it does not query them, so no
   * dependency is resolved until get() runs.
   */
  public static PinPlusAdapter_Factory create(Provider<Context> contextProvider,
      Provider<ReaderParameters> readerParametersProvider,
      Provider<TransportController.TransportControllerListener> listenerProvider,
      Provider<RemoteConfig> remoteConfigProvider,
      Provider<RemoteConfigFlag> remoteConfigFlagProvider,
      Provider<CardReaderManager> cardReaderManagerProvider,
      Provider<SecurePairingTracking> securePairingTrackingProvider) {
    return new PinPlusAdapter_Factory(contextProvider, readerParametersProvider, listenerProvider, remoteConfigProvider, remoteConfigFlagProvider, cardReaderManagerProvider, securePairingTrackingProvider);
  }

  /**
   * Builds the adapter straight from ready values, with no provider lookup.
   */
  public static PinPlusAdapter newInstance(Context context, ReaderParameters readerParameters,
      TransportController.TransportControllerListener listener, RemoteConfig remoteConfig,
      RemoteConfigFlag remoteConfigFlag, CardReaderManager cardReaderManager,
      SecurePairingTracking securePairingTracking) {
    return new PinPlusAdapter(context, readerParameters, listener, remoteConfig, remoteConfigFlag, cardReaderManager, securePairingTracking);
  }
}
