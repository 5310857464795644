package com.fenvevo.receipts.core

import com.fenvevo.receipts.core.network.model.ErrorApiModel

/** Gets the outcome of a receipts request: exactly one of the two is called. */
interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(error: ErrorApiModel)
}
