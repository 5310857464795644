package com.fenvevo.print.contract

import android.content.Context
import com.fenvevo.print.contract.model.FailureReason
import javax.inject.Inject

/** The SDK's stand-in for the host's printing (DaggerSDKPrintStubModule): printing is off and nothing prints. */
class StubReceiptPrintingHelper @Inject constructor() : ReceiptPrintingHelperApi {
    override fun isPrintingFeatureEnabled() = false
    override fun isReceiptPrintingConfigured() = false
    override fun isReceiptAutoPrintingEnabled() = false
    override fun isCashDrawerEnabled() = false
    override suspend fun isFiscalPrinterInstalled() = false
    override fun openCashDrawer(context: Context) = Unit
    override suspend fun orderHasGiftCards(saleId: String) = false
    override suspend fun printGiftCards(saleId: String?) = Unit
    override suspend fun cacheReceiptImageForTxSuccess(transactionCode: String, receiptUrlMap: Map<String, String>) = false
    override suspend fun printReceipt(context: Context, saleId: String, transactionCode: String): FailureReason? = FailureReason.Unknown
}
