/*
 * Uploads stored offline transactions and reports the outcome through an
 * UploadOfflineTransactionsStatusListener. Preconditions are checked first: the user must be
 * logged in, transactions must exist and the merchant must match. The first check that fails
 * becomes the failure reason. When all checks pass, the upload API is called. A successful
 * response is handed to the success handler before the listener hears of success. Error responses
 * and thrown exceptions become failure reasons.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.OfflineUploadFailureReasons
import com.fenvevo.contract.offline.auth.IdentityContract
import com.fenvevo.merchant.reader.offline.callbacks.UploadOfflineTransactionsStatusListener
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.network.api.upload.OfflineTransactionsUploadApi
import com.fenvevo.merchant.reader.offline.network.model.OfflineApiResponse
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import javax.inject.Inject

class UploadOfflineTransactionsUseCase @Inject constructor(
    private val offlineTransactionsUploadApi: OfflineTransactionsUploadApi,
    private val offlineStorageManager: OfflineStorageManager,
    private val handleSuccessCase: HandleOfflineTransactionsUploadSuccess,
    private val identityContract: IdentityContract,
    private val validateSameMerchantUseCase: ValidateSameMerchantUseCase,
) {

    suspend operator fun invoke(
        callback: UploadOfflineTransactionsStatusListener,
    ) {
        val isLoggedIn = identityContract.isLoggedIn()
        val hasTransactions = offlineStorageManager.hasOfflineTransactions()
        // The lazy delegate runs merchant validation only when the when reaches that branch, which
        // means only for a logged-in user who has transactions.
        val isDifferentMerchant by lazy {
            validateSameMerchantUseCase() !is OfflineValidationResult.Valid
        }

        // The first matching condition wins; for example, a logged-out user with no transactions
        // gets UserNotLoggedIn.
        val failReason = when {
            !isLoggedIn -> OfflineUploadFailureReasons.UserNotLoggedIn
            !hasTransactions -> OfflineUploadFailureReasons.NoOfflineTransactions
            isDifferentMerchant -> OfflineUploadFailureReasons.DifferentMerchant
            else -> null
        }

        if (failReason != null) {
            callback.onUploadFailure(failReason)
            // orEmpty logs an empty string when the reason carries no message.
            Log.e(TAG, failReason.message.orEmpty())
        } else {
            try {
                uploadOfflineTransactions(callback)
            } catch (e: Exception) {
                val errorMessage = OfflineUploadFailureReasons.Exception
                callback.onUploadFailure(errorMessage)
                Log.e(TAG, errorMessage.message + e.message)
            }
        }
    }

    private suspend fun uploadOfflineTransactions(
        callback: UploadOfflineTransactionsStatusListener,
    ) {
        when (val response = offlineTransactionsUploadApi.uploadOfflineTransactions()) {
            is OfflineApiResponse.Success -> {
                // The crypto header is processed before the listener is notified, so success is
                // reported only if handling returns normally; if handling throws, the catch in
                // invoke reports a failure instead.
                handleSuccessCase(response.data.cryptoHeader)
                callback.onUploadSuccess()
            }

            is OfflineApiResponse.Error -> {
                // Any error response maps to ServerError, and the server's message is appended to
                // the log line.
                val errorMessage = OfflineUploadFailureReasons.ServerError
                callback.onUploadFailure(errorMessage)
                Log.e(TAG, errorMessage.message + response.message)
            }
        }
    }

    private companion object {
        private const val TAG = "UploadOfflineTransactionsUseCase"
    }
}
