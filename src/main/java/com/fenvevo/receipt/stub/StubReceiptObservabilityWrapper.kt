package com.fenvevo.receipt.stub

import com.fenvevo.receipt.contract.ReceiptObservabilityWrapper
import javax.inject.Inject

/** Records nothing. */
class StubReceiptObservabilityWrapper @Inject constructor() : ReceiptObservabilityWrapper
