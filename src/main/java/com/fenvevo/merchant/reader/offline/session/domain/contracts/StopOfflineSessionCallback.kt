/*
 * Receives the result of a stop attempt; as a fun interface, it can be implemented by a lambda.
 */
package com.fenvevo.merchant.reader.offline.session.domain.contracts

import com.fenvevo.merchant.reader.offline.session.domain.model.OfflineOperationResult

fun interface StopOfflineSessionCallback {
    fun onResult(result: OfflineOperationResult.StopOfflineSessionResult)
}
