/*
 * Result of uploading stored offline transactions: either success or a failure that carries its
 * reason.
 */
package com.fenvevo.contract.offline.model

import com.fenvevo.contract.offline.OfflineUploadFailureReasons

sealed class UploadOfflineTransactionsResult {
    /**
     * A singleton, since success carries no data.
     */
    data object Success : UploadOfflineTransactionsResult() {
        override fun toString(): String {
            return "Success"
        }
    }

    data class Failure(val reason: OfflineUploadFailureReasons) : UploadOfflineTransactionsResult()
}
