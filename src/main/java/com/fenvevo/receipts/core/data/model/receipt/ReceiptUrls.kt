package com.fenvevo.receipts.core.data.model.receipt

/** The receipt URLs of a transaction by kind (as the server names them). */
data class ReceiptUrls(val urls: Map<String, String>)
