package com.fenvevo.merchant.reader.util

internal object EmvControllerUtils {

    // JSON-RPC error codes: -32603 internal error, -32600 invalid request, -32602 invalid params
    fun isInternalServerError(errorCode: Int): Boolean = errorCode == -32603
    /**
     * -32603 counts as a backend error as well as an internal error.
     */
    fun isSumUpBackendError(errorCode: Int): Boolean = errorCode == -32603 ||
        errorCode == -32600 ||
        errorCode == -32602

    /**
     * Both bounds are inclusive, so this covers every 5xx status.
     */
    fun isHttpServerErrorCode(errorCode: Int): Boolean {
        return errorCode in 500..599
    }
}
