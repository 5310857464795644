/*
 * Reports the outcome of a reader firmware update as the "reader_fw_update_tracking" event.
 * recordStartState is called before the update and copies the current saved version into the
 * origin version. recordEvent then builds a bundle from the reader model, serial number, origin
 * and destination versions, the final state and the upload duration. It also resets the stored
 * success flag and sends the bundle.
 */
package com.fenvevo.merchant.reader.tracking

import android.os.Bundle
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.util.StringUtils
import javax.inject.Inject

class ReaderFirmwareUpdateTracking @Inject constructor(
    private val tracker: Analytics,
    private val cardReaderHelper: CardReaderHelper,
    private val readerPreferencesManager: ReaderPreferencesManager,
) {
    /**
     * The same bundle is reused across calls; every key is written again on each recordEvent, so
     * old values are overwritten rather than left behind.
     */
    private val args = Bundle()

    fun recordEvent(state: State) {
        val updateTimeSeconds = readerPreferencesManager.firmwareUploadDuration
        args.apply {
            putString("reader_type", cardReaderHelper.getReaderModelName())
            putString("serial_number", readerPreferencesManager.deviceSerialNumber)
            // A destination version is reported only for SUCCESS when the saved version differs
            // from the origin. For example, with origin "1.2.0" and saved "1.3.0" on SUCCESS,
            // "1.3.0" is sent. A matching version, FAILED or CANCELED sends "Unknown".
            val destinationFirmwareVersion =
                if (state == State.SUCCESS && !StringUtils.areBothSemanticVersionsEqual(
                        readerPreferencesManager.savedReaderMainSoftwareVersion,
                        readerPreferencesManager.readerOriginFirmwareVersion
                    )
                ) {
                    readerPreferencesManager.savedReaderMainSoftwareVersion
                } else {
                    "Unknown"
                }
            putString(
                "origin_firmware_version",
                readerPreferencesManager.readerOriginFirmwareVersion
            )
            putString("destination_fw_version", destinationFirmwareVersion)
            putString("state", state.name)
            // The duration comes from the stored firmware upload duration.
            putInt("time", updateTimeSeconds)
        }
        // The success flag is set to false for every state, including SUCCESS, before the event is
        // sent.
        readerPreferencesManager.setIsFirmwareUpdateSuccessful(false)
        tracker.trackEvent(EVENT_READER_FW_UPDATE_DURATION, args)
    }

    fun recordStartState() {
        readerPreferencesManager.setReaderOriginFirmwareVersion(readerPreferencesManager.savedReaderMainSoftwareVersion)
    }

    enum class State {
        SUCCESS,
        FAILED,
        CANCELED,
    }

    companion object {
        private const val EVENT_READER_FW_UPDATE_DURATION = "reader_fw_update_tracking"
    }
}
