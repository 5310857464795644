/*
 * The server's answer to a receipt request; asRequestReceiptResponse copies its status.
 */
package com.fenvevo.receipts.core.network.model

data class RequestReceiptResponseApiModel(val status: String?)
