// Stand-in for the SDK's Solo-over-USB recogniser: card readers are devices that are not rebuilt, so no
// USB device is a Solo and a Solo connects over Bluetooth. Exists so ReaderComponent's inject target does.
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.reader.core.model.ConnectionMode
import javax.inject.Inject

class SoloUsbIdentifier @Inject constructor() {
    fun isAnyUsbDeviceConnected() = false

    fun isEligibleToConnect() = false

    fun getConnectionMode() = ConnectionMode.BLUETOOTH_SMART
}
