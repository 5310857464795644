/*
 * Declares the receipt operations a presenter delegates to a helper. They cover printing,
 * auto-printing, caching, sharing and refund receipts, plus printing progress state and UI
 * detachment. The suspend operations take a nullable Activity.
 */
package com.fenvevo.merchant.reader.presenter.receipt

import android.app.Activity
import android.content.Context

interface ReceiptPresenterPrintingHelperAPI {
    fun setupPrinting()
    suspend fun printReceipt(activity: Activity?)
    suspend fun autoPrintReceipt(activity: Activity?)
    suspend fun cacheReceipt(activity: Activity?)
    suspend fun cacheReceiptForTxFailed(activity: Activity?, txCode: String?)
    suspend fun shareReceipt()
    suspend fun printRefundReceipt(activity: Activity?)
    suspend fun shareRefundReceipt()
    fun trackManualPrintingEvent()
    /**
     * Takes two separate flags, so a caller can mark printing as finished and also report whether
     * it succeeded.
     */
    fun setPrintingInProgress(
        isPrintingInProgress: Boolean,
        isPrintingSuccessful: Boolean,
    )

    fun abortPrinting(context: Context)

    fun showReceiptUiForSoloPrinter()

    val isReceiptPrintingEnabled: Boolean
    val isReceiptAutoPrintingEnabled: Boolean

    fun detachUI()
}
