package com.fenvevo.reader.core.Devices

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.android.logging.Log
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag
import com.fenvevo.reader.core.CardReaderManager
import com.fenvevo.reader.core.model.CardReaderDeviceInfo
import com.fenvevo.reader.core.model.CardReaderError
import com.fenvevo.reader.core.model.ReaderParameters
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResultMapper
import com.fenvevo.reader.core.tracking.ReaderCoreObservabilityAdapterApi
import com.fenvevo.reader.core.tracking.SecurePairingTracking

/**
 * Stand-in for a PIN+/Solo card reader: no reader transport exists here, so every command is
 * answered as not reaching the reader, and no device info is ever read.
 */
class PinPlusReaderDevice(
    manager: CardReaderManager,
    deviceId: CardReaderDevice.DeviceId,
    readerParameters: ReaderParameters,
    remoteConfig: RemoteConfig,
    remoteConfigFlag: RemoteConfigFlag,
    securePairingTracking: SecurePairingTracking,
    observabilityAdapterApi: ReaderCoreObservabilityAdapterApi,
) {
    /**
     * Holds the listener of the last command until removeSoloFwUpdateResponseListener clears it;
     * each new command replaces it.
     */
    private var soloFwUpdateResponseListener: SoloFwUpdateResponseListener? = null

    /** Device info read by the last [deviceInfo] request. */
    var deviceInfo: CardReaderDeviceInfo? = null
        /**
         * Only this class could set it and nothing here does, so it always reads null.
         */
        private set

    fun deviceInfo(tags: String) {
        // tags appear only in the log message; no request is made.
        Log.i("No card reader: device info ($tags) not read")
    }

    /**
     * token, merchantId and countryCode are ignored; the listener is answered before this returns.
     */
    fun sendSoloDelegatedToken(token: String, merchantId: String, countryCode: String, listener: SoloFwUpdateResponseListener) =
        answerNotConnected(listener)

    fun sendStartFirmwareInstallationCommand(listener: SoloFwUpdateResponseListener) = answerNotConnected(listener)

    /**
     * Clears only the stored reference; an answer already delivered stays delivered.
     */
    fun removeSoloFwUpdateResponseListener() {
        soloFwUpdateResponseListener = null
    }

    private fun answerNotConnected(listener: SoloFwUpdateResponseListener) {
        soloFwUpdateResponseListener = listener
        // Read back through the field, so the answer goes to the listener just stored.
        soloFwUpdateResponseListener?.onSoloFwUpdateResult(
            SoloFwUpdateResultMapper.mapReaderErrorToSoloFwUpdateResult(CardReaderError.NOT_CONNECTED),
        )
    }
}
