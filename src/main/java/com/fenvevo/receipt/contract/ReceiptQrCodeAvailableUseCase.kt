package com.fenvevo.receipt.contract

/** Whether a receipt can be shown as a QR code. */
interface ReceiptQrCodeAvailableUseCase {
    operator fun invoke(): Boolean
}
