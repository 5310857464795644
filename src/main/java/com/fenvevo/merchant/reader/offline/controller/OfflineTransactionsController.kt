/*
 * Exposes offline-session operations to contract callers by delegating each one to an injected use
 * case, and holds no state of its own. Start and stop results pass through the mapper. The limits
 * read becomes either a not-present marker or a limits value, and the session-state flow is
 * returned unchanged. Fetching the current session, updating the security patch and uploading
 * transactions use callback-based use cases, each bridged to a suspend function by a
 * CompletableDeferred that a callback object completes.
 */
package com.fenvevo.merchant.reader.offline.controller

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.OfflineSessionState
import com.fenvevo.contract.offline.controller.OfflineTransactionsControllerContract
import com.fenvevo.contract.offline.model.OfflineSessionLimitsState
import com.fenvevo.contract.offline.model.OfflineSessionResult
import com.fenvevo.contract.offline.model.UploadOfflineTransactionsResult
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StartOfflineSessionUseCase
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StopOfflineSessionUseCase
import com.fenvevo.merchant.reader.offline.usecase.GetCurrentOfflineSessionInfoUseCase
import com.fenvevo.merchant.reader.offline.usecase.ObserveOfflineSessionInfoUseCase
import com.fenvevo.merchant.reader.offline.usecase.UpdateOfflineLimitationsIfEnabledUseCase
import com.fenvevo.merchant.reader.offline.usecase.UploadOfflineTransactionsUseCase
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow

class OfflineTransactionsController @Inject constructor(
    private val startOfflineSessionUseCase: StartOfflineSessionUseCase,
    private val stopOfflineSessionUseCase: StopOfflineSessionUseCase,
    private val updateOfflineLimitationsIfEnabledUseCase:
    UpdateOfflineLimitationsIfEnabledUseCase,
    private val getCurrentOfflineSessionInfoUseCase:
    GetCurrentOfflineSessionInfoUseCase,
    private val observeOfflineSessionInfoUseCase:
    ObserveOfflineSessionInfoUseCase,
    private val uploadOfflineTransactionsUseCase:
    UploadOfflineTransactionsUseCase,
    private val getOfflineLimitsUseCase:
    GetOfflineLimitsUseCase,
    private val mapper: OfflineTransactionControllerMapper,
) : OfflineTransactionsControllerContract {

    override suspend fun fetchCurrentOfflineSession(): OfflineSessionState {
        Log.v("fetchCurrentOfflineSession() called")
        // The use case reports through a callback; the deferred turns it into a suspending result.
        val deferred = CompletableDeferred<OfflineSessionState>()
        try {
            // The await below stays suspended until the callback completes the deferred or the
            // calling coroutine is cancelled.
            getCurrentOfflineSessionInfoUseCase(FetchCurrentOfflineSessionCallback(deferred))
        } catch (e: Exception) {
            // A synchronous throw from the use case is stored here so that await rethrows it to
            // the caller. If the callback had already completed the deferred, this call returns
            // false and the earlier value is kept.
            deferred.completeExceptionally(e)
        }
        return deferred.await()
    }

    override suspend fun fetchOfflineLimits(): OfflineSessionLimitsState =
        getOfflineLimitsUseCase().let { limits ->
            if (limits.arePresent.not()) {
                OfflineSessionLimitsState.LimitsNotPresent
            } else {
                // The five values are passed by position, in the order max per session, max per
                // transaction, min per transaction, max count per session, then duration, so a
                // change to the Limits constructor order would silently swap them.
                OfflineSessionLimitsState.Limits(
                    limits.maxAmountPerSession,
                    limits.maxAmountPerTransaction,
                    limits.minAmountPerTransaction,
                    limits.maxTransactionsPerSession,
                    limits.transactionSessionDuration,
                )
            }
        }

    override fun observeOfflineSessionState(): Flow<OfflineSessionState> {
        Log.v("observeOfflineSessionState() called")
        // The log fires once per call here, not once per emitted state.
        return observeOfflineSessionInfoUseCase()
    }

    override suspend fun startOfflineSession(): OfflineSessionResult {
        Log.v("startOfflineSession() called")
        // Both Success variants come back as SUCCESS, so callers know which operation succeeded
        // only by which method they called.
        val result = startOfflineSessionUseCase()
        return mapper.mapOfflineOperationResultToOfflineSessionResult(result)
    }

    override suspend fun stopOfflineSession(): OfflineSessionResult {
        Log.v("stopOfflineSession() called")
        val result = stopOfflineSessionUseCase()
        return mapper.mapOfflineOperationResultToOfflineSessionResult(result)
    }

    override suspend fun updateSecurityPatch(): Boolean {
        Log.v("updateSecurityPatch() called")
        val deferred = CompletableDeferred<Boolean>()
        try {
            // This uses the same deferred bridge and exception path as fetchCurrentOfflineSession.
            // The returned Boolean is whatever the callback completes the deferred with.
            updateOfflineLimitationsIfEnabledUseCase(UpdateSecurityPatchCallback(deferred))
        } catch (e: Exception) {
            deferred.completeExceptionally(e)
        }
        return deferred.await()
    }

    override suspend fun uploadOfflineTransactions(): UploadOfflineTransactionsResult {
        Log.v("uploadOfflineTransactions() called")
        val deferred = CompletableDeferred<UploadOfflineTransactionsResult>()
        try {
            // The upload result is set by the callback as a contract type, so no mapper step
            // follows.
            uploadOfflineTransactionsUseCase(UploadOfflineTransactionsCallback(deferred))
        } catch (e: Exception) {
            deferred.completeExceptionally(e)
        }
        return deferred.await()
    }
}
