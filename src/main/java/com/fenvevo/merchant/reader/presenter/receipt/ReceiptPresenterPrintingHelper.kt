/*
 * Connects a receipt screen to a printing service by deciding whether printing is available,
 * starting automatic or manual printing of sale, history and refund receipts, caching receipt
 * images ahead of time, and downloading receipt PDFs for sharing. Before handing a request to the
 * service, each print path sets the in-progress flag on the main dispatcher, which updates the
 * attached UI at the same time. Share paths keep a PDF after its first successful download, so
 * later calls skip the download and show the share sheet at once. The UI reference is nullable and
 * detachUI clears it, so UI calls made after that do nothing.
 */
package com.fenvevo.merchant.reader.presenter.receipt

import android.app.Activity
import android.content.Context
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.android.logging.Log
import com.fenvevo.base.analytics.util.trackEvent
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.merchant.reader.print.analytics.ManualPrintAnalyticsEvent
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import java.io.File
import kotlinx.coroutines.withContext

class ReceiptPresenterPrintingHelper(
    private var receiptUI: ReceiptUI?,
    private val analytics: Analytics,
    private val receiptPrintingHelperApi: ReceiptPrintingHelperApi,
    private val isHistoryReceiptMode: Boolean,
    private val transactionReceiptUrls: Map<String, String?>?,
    private val transactionCode: String?,
    private val saleId: String?,
    private val refundTransactionCode: String?,
    private val refundId: String?,
    private val isFinalPaymentOrNoFiscalPrinterInstalled: Boolean,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) : ReceiptPresenterPrintingHelperAPI {

    /**
     * Changed only through setPrintingInProgress; abortPrinting reads it so the service cache is
     * not cleared while a print is still running.
     */
    private var isPrintingInProgress = false
    /**
     * Holds the first successfully downloaded sale receipt PDF, which shareReceipt shares from
     * then on.
     */
    private var receiptFile: File? = null
    /** Holds the first successfully downloaded refund receipt PDF, used by shareRefundReceipt. */
    private var refundReceiptFile: File? = null

    /**
     * The context argument is unused; aborting during a print leaves the cache untouched.
     */
    override fun abortPrinting(context: Context) {
        Log.v("abortPrinting() called")
        if (!isPrintingInProgress) {
            receiptPrintingHelperApi.clearCache()
        }
    }

    override suspend fun autoPrintReceipt(activity: Activity?) {
        Log.v("autoPrintReceipt() called with: activity = [$activity]")
        // When auto printing is off, nothing is printed and the receipt image is only cached.
        if (isReceiptAutoPrintingEnabled) {
            // Only the flag and UI update move to the main dispatcher; the print request runs in
            // the caller's coroutine context.
            withContext(coroutinesDispatcherProvider.main) {
                setPrintingInProgress(isPrintingInProgress = true, isPrintingSuccessful = false)
            }

            receiptPrintingHelperApi.printReceiptForTxSuccess(
                activity = activity,
                urls = transactionReceiptUrls ?: mapOf(),
                transactionCode = transactionCode,
                isAutoPrint = true,
            )
        } else {
            Log.d("Caching receipt image as printing is enabled...")
            cacheReceipt(activity)
        }
    }

    override suspend fun cacheReceipt(activity: Activity?) {
        Log.d("Caching receipt image")
        // History mode caches by transaction, sale and refund identifiers, and non-history mode
        // caches by receipt URLs. A missing refundId falls back to refundTransactionCode, and a
        // null transaction code is sent as an empty string.
        if (isHistoryReceiptMode) {
            receiptPrintingHelperApi.cacheReceiptImageForTxHistory(
                context = activity,
                transactionCode = transactionCode ?: "",
                saleId = saleId,
                refundId = refundId ?: refundTransactionCode,
            )
        } else {
            receiptPrintingHelperApi.cacheReceiptImageForTxSuccess(
                context = activity,
                urls = transactionReceiptUrls ?: mapOf(),
            )
        }
    }

    override suspend fun cacheReceiptForTxFailed(activity: Activity?, txCode: String?) {
        Log.d("Caching receipt image for failed transaction")
        receiptPrintingHelperApi.cacheReceiptImageForTxFailed(
            context = activity,
            transactionCode = txCode,
        )
    }

    /**
     * After this, every receiptUI?. call is skipped, but print, cache and download requests still
     * reach the service.
     */
    override fun detachUI() {
        this.receiptUI = null
    }

    override val isReceiptAutoPrintingEnabled: Boolean get() {
        return receiptPrintingHelperApi.isReceiptAutoPrintingEnabled()
    }

    @Suppress("ComplexCondition")
    override val isReceiptPrintingEnabled: Boolean get() {
        // All four terms must hold. In history mode the first term is true even with no URLs, but
        // if this is not the final payment and a fiscal printer is installed, the result is still
        // false.
        return (isHistoryReceiptMode || transactionReceiptUrls != null)
                && receiptPrintingHelperApi.isPrintingFeatureEnabled()
                && receiptPrintingHelperApi.isReceiptPrintingConfigured()
                && isFinalPaymentOrNoFiscalPrinterInstalled
    }

    override suspend fun printReceipt(activity: Activity?) {
        Log.v("printReceipt() called with: activity = [$activity]")
        withContext(coroutinesDispatcherProvider.main) {
            setPrintingInProgress(isPrintingInProgress = true, isPrintingSuccessful = false)
        }
        // The analytics event is sent for every manual print, whether or not the print later
        // succeeds.
        trackManualPrintingEvent()

        // Non-history mode prints from the receipt URLs with isAutoPrint false, and history mode
        // prints from the transaction code and sale id.
        if (!isHistoryReceiptMode) {
            receiptPrintingHelperApi.printReceiptForTxSuccess(
                activity = activity,
                urls = transactionReceiptUrls ?: mapOf(),
                transactionCode = transactionCode,
                isAutoPrint = false,
            )
        } else {
            receiptPrintingHelperApi.printReceiptForTxHistory(
                context = activity,
                transactionCode = transactionCode ?: "",
                saleId = saleId,
            )
        }
    }

    override suspend fun printRefundReceipt(activity: Activity?) {
        Log.v("printRefund() called with: activity = [$activity]")
        withContext(coroutinesDispatcherProvider.main) {
            setPrintingInProgress(isPrintingInProgress = true, isPrintingSuccessful = false)
        }
        trackManualPrintingEvent()

        // Unlike the share path, refundId falls back to refundTransactionCode here.
        receiptPrintingHelperApi.printRefundReceipt(
            transactionId = saleId,
            transactionCode = transactionCode ?: "",
            refundId = refundId ?: refundTransactionCode,
        )
    }

    override fun setPrintingInProgress(isPrintingInProgress: Boolean, isPrintingSuccessful: Boolean) {
        Log.v("setPrintingInProgress() called with: isPrintingInProgress = [ $isPrintingInProgress ]")
        // The local flag is always updated, even with no UI attached; isPrintingSuccessful is only
        // passed on to the UI.
        this.isPrintingInProgress = isPrintingInProgress
        receiptUI?.setPrintingInProgress(isPrintingInProgress, isPrintingSuccessful)
    }

    override fun setupPrinting() {
        Log.v("setupPrinting() called")
        // isReceiptPrintingEnabled is a getter, so the service settings are read again on every
        // call.
        if (isReceiptPrintingEnabled) {
            Log.d("Receipt printing enabled and possible")
            receiptUI?.setPrintingUI(isPrintingEnabled = true)
        } else {
            Log.d("Receipt printing not configured")
            receiptUI?.setPrintingUI(isPrintingEnabled = false)
        }
    }

    override suspend fun shareReceipt() {
        Log.v("shareReceipt() called")
        // With a stored file, only the share sheet is shown and neither the progress dialog nor a
        // download happens.
        receiptFile?.let {
            withContext(coroutinesDispatcherProvider.main) {
                receiptUI?.displayShareSheet(it)
            }
            return
        }
        // The progress dialog is shown before the download and hidden on both success and failure.
        withContext(coroutinesDispatcherProvider.main) {
            receiptUI?.setProgressDialog(showing = true)
        }
        val downloadReceiptResult = if (isHistoryReceiptMode) {
            receiptPrintingHelperApi.downloadReceiptAsPdfForTxHistory(
                transactionCode ?: "",
                saleId,
            )
        } else {
            receiptPrintingHelperApi.downloadReceiptAsPdfForTxSuccess(
                transactionCode ?: "",
                transactionReceiptUrls ?: mapOf(),
            )
        }
        // On success the file is stored before the UI update, so it is reused later even if the UI
        // has been detached. On failure nothing is stored, so the next call downloads again.
        downloadReceiptResult
            .onSuccess { file ->
                receiptFile = file
                withContext(coroutinesDispatcherProvider.main) {
                    receiptUI?.setProgressDialog(showing = false)
                    receiptUI?.displayShareSheet(file)
                }
            }
            .onFailure { throwable ->
                withContext(coroutinesDispatcherProvider.main) {
                    receiptUI?.setProgressDialog(showing = false)
                    receiptUI?.showReceiptPDFDownloadError()
                    Log.e("Error while downloading the receipt: $throwable")
                }
            }
    }

    override suspend fun shareRefundReceipt() {
        Log.v("shareRefundReceipt() called")
        refundReceiptFile?.let {
            withContext(coroutinesDispatcherProvider.main) {
                receiptUI?.displayShareSheet(it)
            }
            return
        }
        withContext(coroutinesDispatcherProvider.main) {
            receiptUI?.setProgressDialog(showing = true)
        }
        // The refund PDF always comes from the history download in either mode, and refundId and
        // refundTransactionCode are passed separately without any fallback.
        receiptPrintingHelperApi.downloadRefundReceiptAsPdfForTxHistory(
            saleId = saleId,
            transactionCode = transactionCode ?: "",
            refundTransactionCode = refundTransactionCode,
            refundId = refundId,
        )
            .onSuccess { file ->
                refundReceiptFile = file
                withContext(coroutinesDispatcherProvider.main) {
                    receiptUI?.setProgressDialog(showing = false)
                    receiptUI?.displayShareSheet(file)
                }
            }
            .onFailure { throwable ->
                withContext(coroutinesDispatcherProvider.main) {
                    receiptUI?.setProgressDialog(showing = false)
                    receiptUI?.showReceiptPDFDownloadError()
                    Log.e("Error while downloading the receipt: $throwable")
                }
            }
    }

    override fun showReceiptUiForSoloPrinter() {
        Log.v("showReceiptUiForSoloPrinter() called")
        // Turns the printing UI on without checking isReceiptPrintingEnabled.
        receiptUI?.setPrintingUI(isPrintingEnabled = true)
    }

    override fun trackManualPrintingEvent() {
        // Called from printReceipt and printRefundReceipt; autoPrintReceipt does not send this
        // event.
        analytics.trackEvent(ManualPrintAnalyticsEvent)
    }
}
