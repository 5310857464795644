/*
 * A server error body wrapping its ErrorApiModel under error.
 */
package com.fenvevo.receipts.core.network.model

data class ErrorResponseApiModel(val error: ErrorApiModel)
