/*
 * A Solo print ends in Success or Error. Their defaults give "OK" and "GENERIC_ERROR" details, and
 * an Error's code may be null.
 */
package com.fenvevo.reader.core.pinplus.model

sealed interface SoloPrinterResult {

    data class Success(val details: String = "OK") : SoloPrinterResult

    data class Error(
        val errorDetails: String = "GENERIC_ERROR",
        val errorCode: SoloPrinterResultErrorCode? = null,
    ) : SoloPrinterResult
}
