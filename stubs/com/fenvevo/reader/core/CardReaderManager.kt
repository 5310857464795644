// Stand-in for the reader core's card-reader manager (the transport to PIN+/Solo readers): card readers are
// devices that are not rebuilt, so it holds what its factory hands over and manages no reader.
package com.fenvevo.reader.core

import android.content.Context
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.reader.core.tracking.ReaderCoreObservabilityAdapterApi
import com.fenvevo.reader.core.tracking.SecurePairingTracking
import org.greenrobot.eventbus.EventBus

class CardReaderManager(
    context: Context,
    eventBus: EventBus,
    remoteConfig: RemoteConfig,
    remoteConfigFlag: RemoteConfigFlag,
    configProvider: ConfigProvider,
    securePairingTracking: SecurePairingTracking,
    readerCoreObservabilityAdapterApi: ReaderCoreObservabilityAdapterApi,
)
