package com.fenvevo.receipt.contract

/** Whether a receipt QR code can be shown for the sale. */
interface ReceiptQrCodeAvailableUseCase
