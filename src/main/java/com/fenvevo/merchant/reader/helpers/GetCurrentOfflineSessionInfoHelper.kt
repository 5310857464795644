/*
 * Looks up the offline session state on the IO dispatcher and hands it to the callback on the main
 * dispatcher. A session is reported only when the merchant is logged in and the same-merchant
 * check returns Valid. Otherwise, or when any step throws an Exception, NoActiveSession is
 * reported.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.OfflineSessionState
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.usecase.GetCurrentOfflineSessionInfoUseCase
import com.fenvevo.merchant.reader.offline.usecase.ValidateSameMerchantUseCase
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The SDK's view of the current offline session: none for a logged-out or another merchant. */
class GetCurrentOfflineSessionInfoHelper @Inject constructor(
    private val useCase: GetCurrentOfflineSessionInfoUseCase,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
    private val identityModel: IdentityModel,
    private val validateSameMerchantUseCase: ValidateSameMerchantUseCase,
) {
    fun getCurrentOfflineSessionInfo(callback: GetCurrentOfflineSessionInfoUseCase.Callback) {
        // Each call gets a fresh scope that no lifecycle owns, so the method returns at once and
        // the work continues in the background.
        CoroutineScope(SupervisorJob() + dispatcherProvider.io).launch {
            val state = try {
                // The check short-circuits, so the merchant check runs only for a logged-in
                // merchant.
                if (!identityModel.isLoggedIn || validateSameMerchantUseCase() !is OfflineValidationResult.Valid) {
                    OfflineSessionState.NoActiveSession
                } else {
                    useCase.currentState()
                }
            } catch (e: Exception) {
                Log.e("Failed to get the current offline session: ${e.message}")
                // A failure is logged and then treated as no session, not passed on to the caller.
                OfflineSessionState.NoActiveSession
            }
            // The callback runs once on main, after a failure too.
            withContext(dispatcherProvider.main) { callback.onResult(state) }
        }
    }
}
