package com.fenvevo.contract.offline

/**
 * Typed offline observability signal.
 */
interface OfflineObservabilityEvent {
    /** Name of the reported event. */
    val eventName: String

    /** Optional throwable attached to the event. */
    val throwable: Throwable?

    /**
     * Reports unexpected failure while evaluating online-payment eligibility.
     */
    data class OnlineEligibilityCheckFailure(
        override val eventName: String = "OnlinePaymentEligibilityCheckFailure",
        override val throwable: Throwable? = null,
        val message: String = "Exception during online eligibility check",
    ) : OfflineObservabilityEvent

    /** Reports failure while recovering persisted SQLCipher key material. */
    data class SqlCipherKeyMaterialRecoveryFailure(
        override val eventName: String = "offline_sqlcipher_key_material_recovery",
        override val throwable: Throwable? = null,
    ) : OfflineObservabilityEvent

    /**
     * Reports the outcome of the SQLCipher database rekey migration.
     */
    data class OfflineDatabaseRekeyMigration(
        val outcome: Outcome,
        override val throwable: Throwable? = null,
        override val eventName: String = "offline_sqlcipher_db_rekey_migration",
    ) : OfflineObservabilityEvent {
        /**
         * Each outcome carries a fixed isError flag, so consumers can branch on it without listing
         * constants. A new constant must state its flag, since there is no default.
         */
        enum class Outcome(val isError: Boolean) {
            NO_LEGACY_DB(isError = false),
            ALREADY_MIGRATED(isError = false),
            REKEYED(isError = false),
            /**
             * From here on every outcome has isError true; the three above are non-error results.
             */
            DB_UNREADABLE_DELETED(isError = true),
            KEY_UNWRAP_FAILED(isError = true),
            REKEY_FAILED_DELETED(isError = true),
        }
    }
}
