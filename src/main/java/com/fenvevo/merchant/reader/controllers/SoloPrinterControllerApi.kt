/*
 * Both calls suspend and report through SoloPrinterResult, so a caller can check the connection
 * before sending raw receipt bytes.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult

/** Prints on the Solo reader's printer. */
interface SoloPrinterControllerApi {
    suspend fun isSoloPrinterConnected(): SoloPrinterResult
    suspend fun printWithSoloPrinter(receiptData: ByteArray): SoloPrinterResult
}
