/*
 * Nested sealed classes keep start and stop outcomes apart, so each callback takes only its own
 * kind, and a when over either kind stays exhaustive.
 */
package com.fenvevo.merchant.reader.offline.session.domain.model

/** Outcome of starting or stopping an offline session. */
sealed class OfflineOperationResult {
    /**
     * Apart from Success and Failure, each start outcome matches one check of
     * StartOfflineSessionUseCase, which returns the first check that fails.
     */
    sealed class StartOfflineSessionResult : OfflineOperationResult() {
        data object Success : StartOfflineSessionResult()
        data object Failure : StartOfflineSessionResult()
        data object UserLoggedOut : StartOfflineSessionResult()
        data object FeatureNotEnabled : StartOfflineSessionResult()
        data object NotEligible : StartOfflineSessionResult()
        data object SessionInProgress : StartOfflineSessionResult()
        data object TransactionsPresent : StartOfflineSessionResult()
        data object OfflineLimitsAbsent : StartOfflineSessionResult()
    }

    sealed class StopOfflineSessionResult : OfflineOperationResult() {
        data object Success : StopOfflineSessionResult()
        data object Failure : StopOfflineSessionResult()
        data object UserLoggedOut : StopOfflineSessionResult()
        data object NoActiveSession : StopOfflineSessionResult()
    }
}
