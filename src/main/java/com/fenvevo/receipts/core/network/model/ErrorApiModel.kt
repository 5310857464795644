/*
 * The failure given to ResultCallback.onFailure: a code and message, either possibly null.
 */
package com.fenvevo.receipts.core.network.model

data class ErrorApiModel(val code: String?, val message: String?)
