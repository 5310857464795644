package com.fenvevo.contract.offline

/**
 * Typed observability failures for offline mode.
 */
interface OfflineObservabilityContract {
    /**
     * Reports an offline-mode failure.
     *
     * @param event Typed event containing the failure name and optional throwable.
     */
    fun logException(event: OfflineObservabilityEvent)

    /**
     * Tracks an outcome of the offline SQLCipher key-material recovery path.
     */
    fun trackSqlCipherKeyMaterialRecovery(
        event: OfflineObservabilityEvent.SqlCipherKeyMaterialRecoveryFailure,
    )

    /**
     * Tracks the SQLCipher rekey migration outcome, described by
     * [OfflineObservabilityEvent.OfflineDatabaseRekeyMigration.Outcome].
     */
    fun trackOfflineDatabaseRekeyMigration(
        event: OfflineObservabilityEvent.OfflineDatabaseRekeyMigration,
    )
}
