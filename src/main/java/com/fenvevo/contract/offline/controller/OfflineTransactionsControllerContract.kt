package com.fenvevo.contract.offline.controller

import com.fenvevo.contract.offline.OfflineSessionState
import com.fenvevo.contract.offline.model.OfflineSessionLimitsState
import com.fenvevo.contract.offline.model.OfflineSessionResult
import com.fenvevo.contract.offline.model.UploadOfflineTransactionsResult
import kotlinx.coroutines.flow.Flow

interface OfflineTransactionsControllerContract {
    /**
     * Fetches the current session state from the backend along with the location details.
     * Also updates the user's eligibility
     *
     * @return OfflineSessionState Represents the current state of the offline session.
     */
    suspend fun fetchCurrentOfflineSession(): OfflineSessionState
    /**
     * A stream of states, unlike the one-shot fetch above.
     */
    fun observeOfflineSessionState(): Flow<OfflineSessionState>

    /**
     * Callers must handle both LimitsNotPresent and Limits.
     */
    suspend fun fetchOfflineLimits(): OfflineSessionLimitsState

    /**
     * Callers should branch on every OfflineSessionResult value, not only SUCCESS and FAILURE.
     */
    suspend fun startOfflineSession(): OfflineSessionResult

    /**
     * Shares the result type with startOfflineSession, so values like NO_ACTIVE_SESSION can be
     * told apart from FAILURE.
     */
    suspend fun stopOfflineSession(): OfflineSessionResult

    /**
     * Fetches all the transactions from the database and uploads them to the server.
     * Removes the corresponding transaction from the local database if the upload is successful.
     * Since the transactions that get stored in the database require user data which can be edited by the user
     * the process for each transaction would be
     *      fetchUserDataForTransaction(). This would be the current credentials
     *      fetchTransaction().
     *      setUser() this is the data we get from fetchUserDataForTransaction()
     *      uploadTransaction()
     *
     * When the transactions collection empty is empty we can also call the following functions
     *  Status.Empty.Offline.CheckSecurityUpdate()
     *  Status.Empty.Offline.CriticalUpdate()
     *  Status.Empty.Offline.PeriodicUpdate()
     *
     * @return Status of the transactions upload.
     */
    suspend fun uploadOfflineTransactions(): UploadOfflineTransactionsResult

    /**
     * Obtains the appropriate Patch from the server and calls the
     * - Status.Empty.Offline.CheckSecurityUpdate()
     * - Status.Empty.Offline.CriticalUpdate()
     * - Status.Empty.Offline.PeriodicUpdate()
     * Depending upon the situation.
     */
    suspend fun updateSecurityPatch(): Boolean
}
