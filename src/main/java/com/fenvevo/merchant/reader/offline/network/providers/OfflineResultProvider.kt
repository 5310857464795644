/*
 * Maps a stored transaction status string to the upload result. Exact "SUCCESSFUL" and "FAILED"
 * map to success and failure; any other value, including a different letter case, is logged and
 * sent as canceled.
 */
package com.fenvevo.merchant.reader.offline.network.providers

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalApiModel.OfflineResult
import javax.inject.Inject

class OfflineResultProvider @Inject constructor() {

    operator fun invoke(status: String): OfflineResult {
        return when (status) {
            "SUCCESSFUL" -> OfflineResult.success
            "FAILED" -> OfflineResult.failure
            else -> {
                Log.w("Unknown transaction status: $status. Defaulting to canceled.")
                OfflineResult.canceled
            }
        }
    }
}
