package com.fenvevo.receipt.contract.dagger

import com.fenvevo.merchant.reader.di.dagger.SumUpHelperComponent

/** Lets the receipt QR module reach the reader graph through a callback read at call time. */
internal object ReceiptQrComponentDaggerReaderBridge {
    private var getReaderDaggerComponent: (() -> SumUpHelperComponent)? = null

    fun setGetReaderDaggerComponentCallback(callback: () -> SumUpHelperComponent) {
        getReaderDaggerComponent = callback
    }
}
