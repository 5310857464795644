package com.fenvevo.receipt.contract.dagger

/** Lets the receipt QR module reach the reader graph through a callback read at call time. */
object ReceiptQrComponentDaggerReaderBridge {
    private var getReaderDaggerComponent: (() -> ReceiptQrComponent)? = null

    fun setGetReaderDaggerComponentCallback(callback: () -> ReceiptQrComponent) {
        getReaderDaggerComponent = callback
    }}
