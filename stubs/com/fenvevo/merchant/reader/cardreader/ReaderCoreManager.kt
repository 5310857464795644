// Stand-in for the SDK's card-reader core manager: card readers are devices that are not rebuilt, so no
// reader is ever connected (device is null) and reset has nothing to drop. It keeps the tip-on-reader
// choice a checkout passes, as the payment page reads it.
package com.fenvevo.merchant.reader.cardreader

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ReaderCoreManager @Inject constructor() {
    val device: Any? = null
    var tipOnCardReader = false

    fun setTipOnCardReaderForSDK(enabled: Boolean) {
        tipOnCardReader = enabled
    }

    fun reset() = Unit
}
