package com.fenvevo.receipts.core.data.model.receipt

/** The server's answer to a receipt request. */
data class RequestReceiptResponse(val status: String?)
