package com.fenvevo.receipts.core.network.model

/** data: receipt kind to URL. */
data class ReceiptURLsResponseApiModel(val data: Map<String, String?>)
