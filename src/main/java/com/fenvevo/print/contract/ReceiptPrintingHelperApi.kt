package com.fenvevo.print.contract

import android.app.Activity
import android.content.Context
import com.fenvevo.print.contract.model.FailureReason
import java.io.File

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

    /** Drops the receipts cached for printing. */
    fun clearCache()

    /** Prints a successful transaction's receipt from its receipt urls, automatically after the payment or by hand. */
    suspend fun printReceiptForTxSuccess(activity: Activity?, urls: Map<String, String?>, transactionCode: String?, isAutoPrint: Boolean)

    /** Prints a past transaction's receipt, found by its code and sale id. */
    suspend fun printReceiptForTxHistory(context: Context?, transactionCode: String, saleId: String?)

    suspend fun printRefundReceipt(transactionId: String?, transactionCode: String, refundId: String?)

    /** Caches the receipt image to print later: of a successful, a past or a failed transaction. */
    suspend fun cacheReceiptImageForTxSuccess(context: Context?, urls: Map<String, String?>)

    suspend fun cacheReceiptImageForTxHistory(context: Context?, transactionCode: String, saleId: String?, refundId: String?)

    suspend fun cacheReceiptImageForTxFailed(context: Context?, transactionCode: String?)

    /** Downloads the receipt as a PDF file to share. */
    suspend fun downloadReceiptAsPdfForTxSuccess(transactionCode: String, urls: Map<String, String?>): Result<File>

    suspend fun downloadReceiptAsPdfForTxHistory(transactionCode: String, saleId: String?): Result<File>

    suspend fun downloadRefundReceiptAsPdfForTxHistory(
        saleId: String?,
        transactionCode: String,
        refundTransactionCode: String?,
        refundId: String?,
    ): Result<File>
}
