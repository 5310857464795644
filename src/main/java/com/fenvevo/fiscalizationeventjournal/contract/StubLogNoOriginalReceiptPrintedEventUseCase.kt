package com.fenvevo.fiscalizationeventjournal.contract

import javax.inject.Inject

/** The SDK keeps no fiscal journal (DaggerSDKFiscalizationEventJournalStubModule): nothing is recorded. */
class StubLogNoOriginalReceiptPrintedEventUseCase @Inject constructor() : LogNoOriginalReceiptPrintedEventUseCase {
    override suspend fun invoke(wasReceiptPrinted: Boolean, transactionIdentifier: String?, transactionCode: String?) = Unit
}
