package com.fenvevo.merchant.reader.presenter.receipt

import java.io.File

/** The receipt screen as its printing helper drives it. */
interface ReceiptUI {
    fun setPrintingInProgress(isPrintingInProgress: Boolean, isPrintingSuccessful: Boolean)
    fun setPrintingUI(isPrintingEnabled: Boolean)
    fun setProgressDialog(showing: Boolean)
    fun displayShareSheet(file: File)
    fun showReceiptPDFDownloadError()
}
