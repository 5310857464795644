// Stand-in for the PIN+/Solo reader's transport adapter and the transport's listener: card readers are
// devices that are not rebuilt, so the adapter holds what its factory hands over and opens no transport.
package com.fenvevo.reader.core.pinplus

import android.content.Context
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag
import com.fenvevo.reader.core.CardReaderManager
import com.fenvevo.reader.core.model.ReaderParameters
import com.fenvevo.reader.core.tracking.SecurePairingTracking

class PinPlusAdapter(
    context: Context,
    readerParameters: ReaderParameters,
    listener: TransportController.TransportControllerListener,
    remoteConfig: RemoteConfig,
    remoteConfigFlag: RemoteConfigFlag,
    cardReaderManager: CardReaderManager,
    securePairingTracking: SecurePairingTracking,
)

class TransportController {
    interface TransportControllerListener
}
