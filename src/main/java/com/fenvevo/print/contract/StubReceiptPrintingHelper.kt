/*
 * Answers the printing contract with fixed values: false for each capability query and Unit for
 * each print, cache and drawer action. Each PDF download returns a failed Result. printReceipt is
 * the one answer that reports a failure rather than nothing: it returns FailureReason.Unknown,
 * never the null that means printed.
 */
package com.fenvevo.print.contract

import android.app.Activity
import android.content.Context
import com.fenvevo.print.contract.model.FailureReason
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * The SDK's stand-in for the host's printing (DaggerSDKPrintStubModule): printing is off, nothing prints or
 * caches, and no receipt PDF can be had.
 */
class StubReceiptPrintingHelper @Inject constructor() : ReceiptPrintingHelperApi {
    override fun isPrintingFeatureEnabled() = false
    override fun isReceiptPrintingConfigured() = false
    override fun isReceiptAutoPrintingEnabled() = false
    override fun isCashDrawerEnabled() = false
    override suspend fun isFiscalPrinterInstalled() = false
    /**
     * Takes the context but opens nothing; isCashDrawerEnabled already reports false.
     */
    override fun openCashDrawer(context: Context) = Unit
    override suspend fun orderHasGiftCards(saleId: String) = false
    override suspend fun printGiftCards(saleId: String?) = Unit
    /**
     * false is the contract's answer for a receipt that could not be had; nothing is downloaded.
     */
    override suspend fun cacheReceiptImageForTxSuccess(transactionCode: String, receiptUrlMap: Map<String, String>) = false
    /**
     * Null would mean the receipt printed. Unknown is returned because no specific printer reason
     * applies.
     */
    override suspend fun printReceipt(context: Context, saleId: String, transactionCode: String): FailureReason? = FailureReason.Unknown
    override fun clearCache() = Unit
    override suspend fun printReceiptForTxSuccess(activity: Activity?, urls: Map<String, String?>, transactionCode: String?, isAutoPrint: Boolean) = Unit
    override suspend fun printReceiptForTxHistory(context: Context?, transactionCode: String, saleId: String?) = Unit
    override suspend fun printRefundReceipt(transactionId: String?, transactionCode: String, refundId: String?) = Unit
    override suspend fun cacheReceiptImageForTxSuccess(context: Context?, urls: Map<String, String?>) = Unit
    override suspend fun cacheReceiptImageForTxHistory(context: Context?, transactionCode: String, saleId: String?, refundId: String?) = Unit
    override suspend fun cacheReceiptImageForTxFailed(context: Context?, transactionCode: String?) = Unit
    /**
     * Every download answer shares one path, noPdf, so getOrNull is null and exceptionOrNull
     * carries the IOException.
     */
    override suspend fun downloadReceiptAsPdfForTxSuccess(transactionCode: String, urls: Map<String, String?>) = noPdf()
    override suspend fun downloadReceiptAsPdfForTxHistory(transactionCode: String, saleId: String?) = noPdf()
    override suspend fun downloadRefundReceiptAsPdfForTxHistory(
        saleId: String?,
        transactionCode: String,
        refundTransactionCode: String?,
        refundId: String?,
    ) = noPdf()

    /**
     * Builds a fresh failed Result on each call. Nothing is thrown, so callers must inspect the
     * Result.
     */
    private fun noPdf() = Result.failure<File>(IOException("No receipt printing in the SDK"))
}
