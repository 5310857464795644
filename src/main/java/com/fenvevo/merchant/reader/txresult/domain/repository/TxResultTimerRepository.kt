/*
 * Source of the result-screen timeout in seconds. Null means no countdown.
 */
package com.fenvevo.merchant.reader.txresult.domain.repository

internal interface TxResultTimerRepository {
    fun getTxResultScreenTimeoutSeconds(): Int?
}
