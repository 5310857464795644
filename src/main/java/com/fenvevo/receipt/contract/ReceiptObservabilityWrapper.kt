package com.fenvevo.receipt.contract

/** Observability of the receipt QR feature; the SDK binds the stub that records nothing. */
interface ReceiptObservabilityWrapper
