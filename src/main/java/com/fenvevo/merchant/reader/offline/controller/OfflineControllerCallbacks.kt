/*
 * Adapts three listener interfaces to CompletableDeferred values so suspending code can await a
 * callback's result. Each listener method completes its deferred, turning success and failure into
 * true or false, a session state, or an UploadOfflineTransactionsResult.
 */
package com.fenvevo.merchant.reader.offline.controller

import com.fenvevo.contract.offline.OfflineSessionState
import com.fenvevo.contract.offline.OfflineUploadFailureReasons
import com.fenvevo.contract.offline.model.UploadOfflineTransactionsResult
import com.fenvevo.merchant.reader.offline.callbacks.SecurityPatchUpdateCallback
import com.fenvevo.merchant.reader.offline.callbacks.UploadOfflineTransactionsStatusListener
import com.fenvevo.merchant.reader.offline.usecase.GetCurrentOfflineSessionInfoUseCase
import kotlinx.coroutines.CompletableDeferred

/** Callbacks that complete the controller's deferred results. */
class FetchCurrentOfflineSessionCallback(private val deferred: CompletableDeferred<OfflineSessionState>) :
    GetCurrentOfflineSessionInfoUseCase.Callback {
    override fun onResult(state: OfflineSessionState) {
        deferred.complete(state)
    }
}

class UpdateSecurityPatchCallback(private val deferred: CompletableDeferred<Boolean>) : SecurityPatchUpdateCallback {
    override fun onSuccess() {
        deferred.complete(true)
    }

    /**
     * CompletableDeferred keeps only the first completion; a later call returns false and changes
     * nothing, so a listener that fires twice cannot overwrite the first result.
     */
    override fun onFailure() {
        deferred.complete(false)
    }
}

class UploadOfflineTransactionsCallback(
    private val deferred: CompletableDeferred<UploadOfflineTransactionsResult>,
) : UploadOfflineTransactionsStatusListener {
    override fun onUploadSuccess() {
        deferred.complete(UploadOfflineTransactionsResult.Success)
    }

    override fun onUploadFailure(reason: OfflineUploadFailureReasons) {
        // The reason stays inside the result, so the awaiting code still sees why the upload
        // failed.
        deferred.complete(UploadOfflineTransactionsResult.Failure(reason))
    }
}
