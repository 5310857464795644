package com.fenvevo.fiscalizationeventjournal.contract

/** Records in the fiscal journal that a sale ended without its original receipt printed. */
interface LogNoOriginalReceiptPrintedEventUseCase {
    suspend operator fun invoke(wasReceiptPrinted: Boolean, transactionIdentifier: String?, transactionCode: String?)
}
