package com.fenvevo.reader.core.model

import com.fenvevo.reader.core.pinplus.model.transferEndpoint.TransferEndpointResult

/** What a card reader reported about itself; passed on to the payment server's actions. */
class CardReaderDeviceInfo(
    val batteryLevel: Int = 0,
    val transferEndpointResult: TransferEndpointResult? = null,
)
