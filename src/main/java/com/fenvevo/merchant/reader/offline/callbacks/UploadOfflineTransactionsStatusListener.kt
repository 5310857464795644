/*
 * Reports the outcome of an offline transactions upload; a failure carries its
 * OfflineUploadFailureReasons value.
 */
package com.fenvevo.merchant.reader.offline.callbacks

import com.fenvevo.contract.offline.OfflineUploadFailureReasons

interface UploadOfflineTransactionsStatusListener {
    fun onUploadSuccess()
    fun onUploadFailure(reason: OfflineUploadFailureReasons)
}
