package com.fenvevo.print.contract

import android.content.Context
import com.fenvevo.print.contract.model.FailureReason

/** Receipt printing and cash drawer of the host; the SDK binds a stand-in that prints nothing. */
interface ReceiptPrintingHelperApi {
    fun isPrintingFeatureEnabled(): Boolean
    fun isReceiptPrintingConfigured(): Boolean
    fun isReceiptAutoPrintingEnabled(): Boolean
    fun isCashDrawerEnabled(): Boolean
    suspend fun isFiscalPrinterInstalled(): Boolean
    fun openCashDrawer(context: Context)
    suspend fun orderHasGiftCards(saleId: String): Boolean
    suspend fun printGiftCards(saleId: String?)

    /** Downloads the receipt of a successful transaction for printing; false when it could not be had. */
    suspend fun cacheReceiptImageForTxSuccess(transactionCode: String, receiptUrlMap: Map<String, String>): Boolean

    /** Prints the receipt cached for the transaction: null when printed, else why it failed. */
    suspend fun printReceipt(context: Context, saleId: String, transactionCode: String): FailureReason?
}
