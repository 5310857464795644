package com.fenvevo.receipts.core.data.extensions

import com.fenvevo.receipts.core.data.model.receipt.RequestReceiptResponse
import com.fenvevo.receipts.core.network.model.ErrorApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptResponseApiModel

/** The URLs the server gave (kinds without one left out). */
fun Map<String, String?>.asMap(): Map<String, String> =
    mapNotNull { (kind, url) -> url?.let { kind to it } }.toMap()

fun RequestReceiptResponseApiModel.asRequestReceiptResponse() = RequestReceiptResponse(status)

/** A failure without a server answer: its class as the code, its message. */
fun Throwable?.toErrorApiModel() = ErrorApiModel(this?.javaClass?.simpleName, this?.message)
