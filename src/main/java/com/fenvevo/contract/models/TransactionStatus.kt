package com.fenvevo.contract.models

/**
 * Statuses that pass no code keep Int.MIN_VALUE. No map key uses it, so valueOf on such a code
 * returns Unknown, not a local or offline status.
 */
sealed class TransactionStatus(val code: Int = Int.MIN_VALUE) {

    /**
     * Only the two remote pending states count as pending, so local and offline statuses are never
     * pending.
     */
    val isTransactionPending: Boolean
        get() = this is RemoteTransactionStatus.Pending
              || this is RemoteTransactionStatus.CustomerEntryPending

    /**
     * Online status of transaction
     *
     * @property code code of transaction
     */
    sealed class RemoteTransactionStatus(code: Int) : TransactionStatus(code) {

        /**
         * Indicates that the result of the transaction is pending
         */
        data object Pending : RemoteTransactionStatus(10)

        /**
         * Indicates that transaction processing was successful
         */
        data object Successful : RemoteTransactionStatus(11)

        /**
         * Indicates that transaction processing failed
         */
        data object Failed : RemoteTransactionStatus(20)

        /**
         * Indicates that the customer entry is pending
         */
        data object CustomerEntryPending : RemoteTransactionStatus(30)

        /**
         * Indicates that the customer entry was cancelled
         */
        data object CustomerEntryCancelled : RemoteTransactionStatus(33)

        /**
         * Default value when transaction status is not known
         */
        data object Unknown : RemoteTransactionStatus(-1)

        companion object {
            /**
             * The map is keyed by code, so every code must be unique. With a repeated key, mapOf
             * keeps the later entry and the earlier status can no longer be looked up.
             */
            val remoteStatusMap by lazy {
                mapOf(
                    Pending.code to Pending,
                    Successful.code to Successful,
                    Failed.code to Failed,
                    CustomerEntryPending.code to CustomerEntryPending,
                    CustomerEntryCancelled.code to CustomerEntryCancelled,
                    Unknown.code to Unknown,
                )
            }
        }
    }

    /**
     * Offline/local status of transaction
     *
     * @see RemoteTransactionStatus for remote transaction status details
     */
    sealed class LocalTransactionStatus : TransactionStatus() {

        /**
         * Indicates that transaction was cancelled locally in the app
         */
        data object CancelledInAppLocal : LocalTransactionStatus()

        /**
         * Indicates that transaction was cancelled in the app
         */
        data object CancelledInApp : LocalTransactionStatus()

        /**
         * Indicates that transaction processing was aborted,
         * because the connection to the server was lost
         */
        data object ServerConnectionLost : LocalTransactionStatus()

        /**
         * Indicates that transaction processing was aborted,
         * because of a reader error
         */
        data object ReaderError : LocalTransactionStatus()

        /**
         * Indicates transaction was aborted,
         * because the reader can't be detected
         */
        data object ReaderNotDetected : LocalTransactionStatus()

        /**
         * Indicates that transaction processing was aborted,
         * because an unexpected response was received
         */
        data object UnexpectedResponse : LocalTransactionStatus()
    }

    /**
     * Represents transaction status, while processing payment in offline mode
     */
    sealed class OfflineTransactionStatus : TransactionStatus() {

        /*
        Offline Statuses
         */

        data object OfflineDatabaseNotInitializedFailure : OfflineTransactionStatus()
        data object PerTransactionMinAmountLimitFailure : OfflineTransactionStatus()
        data object PerTransactionMaxAmountLimitFailure : OfflineTransactionStatus()
        data object Successful : OfflineTransactionStatus()
        data object Failed : OfflineTransactionStatus()
        data object InvalidCardTerminalFailure : OfflineTransactionStatus()
        data object TotalTransactionAmountLimitFailure : OfflineTransactionStatus()
        data object TransactionCountLimitFailure : OfflineTransactionStatus()
        data object TransactionTimeWindowLimitFailure : OfflineTransactionStatus()
    }

    sealed class SumUpGoStatus : TransactionStatus() {
        data object SumUpGoReassignment : TransactionStatus.LocalTransactionStatus()
        data object SumUpGoConnectionLost : TransactionStatus.LocalTransactionStatus()
    }

    companion object {
        /**
         * This lets Java callers write TransactionStatus.valueOf(code) without going through
         * Companion.
         */
        @JvmStatic
        fun valueOf(code: Int): RemoteTransactionStatus {
            // Any code missing from the map falls back to Unknown, so this never returns null. For
            // example, 11 gives Successful and 12 gives Unknown.
            return RemoteTransactionStatus.remoteStatusMap[code]
                ?: RemoteTransactionStatus.Unknown
        }
    }
}
