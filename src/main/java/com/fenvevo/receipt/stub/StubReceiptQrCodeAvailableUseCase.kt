package com.fenvevo.receipt.stub

import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase
import javax.inject.Inject

/** No receipt QR code in the SDK: never available. */
class StubReceiptQrCodeAvailableUseCase @Inject constructor() : ReceiptQrCodeAvailableUseCase {
    override fun invoke(): Boolean = false
}
