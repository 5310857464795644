/*
 * Decides whether an online payment may go ahead and reports the answer through a Boolean
 * callback. An active offline session answers true at once on the caller's thread. Otherwise the
 * check runs in a coroutine on the IO dispatcher, so the callback then fires on that thread. In
 * that coroutine, no pending transactions means eligible and a merchant mismatch means not
 * eligible. In any other case the pending transactions are uploaded and the upload's outcome is
 * the answer. A timeout or an exception yields false.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.OfflineObservabilityContract
import com.fenvevo.contract.offline.OfflineObservabilityEvent
import com.fenvevo.contract.offline.OfflineUploadFailureReasons
import com.fenvevo.merchant.reader.offline.callbacks.UploadOfflineTransactionsStatusListener
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import com.fenvevo.merchant.reader.offline.utils.CoroutinesDispatcherProvider
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class OnlinePaymentEligibilityUseCase @Inject constructor(
    private val offlineStorageManager: OfflineStorageManager,
    private val validateSameMerchantUseCase: ValidateSameMerchantUseCase,
    private val uploadOfflineTransactionsUseCase: UploadOfflineTransactionsUseCase,
    private val isOfflineSessionActive: IsOfflineSessionActiveUseCase,
    val dispatcherProvider: CoroutinesDispatcherProvider,
    val observabilityContract: OfflineObservabilityContract,
) {

    /**
     * Use SupervisorJob to prevent child failures from cancelling the entire scope.
     */
    private val coroutineScope = CoroutineScope(dispatcherProvider.io + SupervisorJob())

    operator fun invoke(callback: (Boolean) -> Unit) {
        Log.d(TAG)

        // This check happens before any coroutine is launched, so in this case the callback runs
        // synchronously inside invoke.
        if (isOfflineSessionActive()) {
            callback(true)
            return
        }

        coroutineScope.launch {
            try {
                // withTimeoutOrNull returns null once 10000 ms pass, and the elvis turns that into
                // false; an upload still unfinished at 10 s therefore gives false.
                val isEligible = withTimeoutOrNull(CHECK_TIMEOUT_MS) {
                    when {
                        // The branches are tried in order: with zero pending transactions there is
                        // nothing to reconcile, so the merchant is not checked and the upload does
                        // not run.
                        offlineStorageManager.getPendingTransactionsCount() == 0 -> true
                        // Pending transactions that belong to a different merchant block online
                        // payment without attempting an upload.
                        validateSameMerchantUseCase() !is OfflineValidationResult.Valid -> false
                        else -> invokeUploadUseCase()
                    }
                } ?: false
                callback(isEligible)
            } catch (e: Exception) {
                // Exceptions thrown by the storage, validation or upload calls end here and are
                // reported as not eligible.
                Log.e("$TAG: Exception during eligibility check", e)
                observabilityContract.logException(
                    OfflineObservabilityEvent.OnlineEligibilityCheckFailure(throwable = e)
                )
                callback(false)
            }
        }
    }

    /**
     * Turns the listener-based upload into a suspending Boolean: whichever listener method fires
     * completes the deferred, and any later complete call is ignored.
     */
    private suspend fun invokeUploadUseCase(): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        uploadOfflineTransactionsUseCase(
            object : UploadOfflineTransactionsStatusListener {
                override fun onUploadSuccess() {
                    deferred.complete(true)
                }

                override fun onUploadFailure(reason: OfflineUploadFailureReasons) {
                    deferred.complete(false)
                }
            },
        )
        // Suspends until the listener fires; if it never does, only the outer timeout ends the
        // wait.
        return deferred.await()
    }

    companion object {
        private const val TAG = "OnlinePaymentEligibilityUseCase"

        // Timeout for the eligibility check; on timeout the payment is treated as not eligible
        private const val CHECK_TIMEOUT_MS = 10000L // 10 seconds
    }
}
