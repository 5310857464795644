/*
 * Receipt request body: where to send it, by email or mobile.
 */
package com.fenvevo.receipts.core.network.model

data class RequestReceiptBodyApiModel(val email: String?, val mobile: String?)
