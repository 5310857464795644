// Stand-in for the SDK's Solo-over-USB recogniser: card readers are devices that are not rebuilt, so no
// USB device is a Solo. Exists so ReaderComponent's inject target does.
package com.fenvevo.merchant.reader.helpers

import javax.inject.Inject

class SoloUsbIdentifier @Inject constructor() {
    fun isAnyUsbDeviceConnected() = false
}
