/*
 * Turns offline-module events into calls on the reader's ObservabilityContract. The two tracking
 * methods build parameter maps and send them as named events, while logException flattens any
 * event into one message string. Throwable text is cut to MAX_CAUSE_MESSAGE_LENGTH characters. A
 * missing throwable becomes an empty string, so the exception key is always present in the
 * parameter maps.
 */
package com.fenvevo.merchant.reader.offline

import com.fenvevo.contract.contracts.ObservabilityContract
import com.fenvevo.contract.offline.OfflineObservabilityContract
import com.fenvevo.contract.offline.OfflineObservabilityEvent

import javax.inject.Inject

/**
 * Implementation of OfflineObservabilityContract that bridges offline module tracking
 * to the reader module's actual observability implementation.
 */
class OfflineObservability @Inject constructor(
    private val readerObservability: ObservabilityContract
) : OfflineObservabilityContract {

    /**
     * Sends outcome as the enum constant's name, so the reported value follows the enum's declared
     * constant names.
     */
    override fun trackOfflineDatabaseRekeyMigration(event: OfflineObservabilityEvent.OfflineDatabaseRekeyMigration) {
        readerObservability.trackEvent(
            eventName = event.eventName,
            params = mapOf(
                OUTCOME_PARAMETER to event.outcome.name,
                EXCEPTION_PARAMETER to event.throwable?.toString()?.take(MAX_CAUSE_MESSAGE_LENGTH).orEmpty()
            )
        )
    }

    override fun trackSqlCipherKeyMaterialRecovery(event: OfflineObservabilityEvent.SqlCipherKeyMaterialRecoveryFailure) {
        readerObservability.trackEvent(
            eventName = event.eventName,
            params = mapOf(
                EXCEPTION_PARAMETER to event.throwable?.toString()?.take(MAX_CAUSE_MESSAGE_LENGTH).orEmpty()
            )
        )
    }

    override fun logException(event: OfflineObservabilityEvent) {
        readerObservability.logException(resolveExceptionMessage(event))
    }

    /**
     * Only OnlineEligibilityCheckFailure carries detail: its message joins the event name, message
     * and cut throwable text with single spaces, and every other event reports just its name.
     */
    private fun resolveExceptionMessage(event: OfflineObservabilityEvent): String = when(event) {
        is OfflineObservabilityEvent.OnlineEligibilityCheckFailure -> "${event.eventName} ${event.message} ${event.throwable?.toString()?.take(MAX_CAUSE_MESSAGE_LENGTH).orEmpty()}"
        else -> event.eventName
    }

    private companion object {
        const val OUTCOME_PARAMETER = "outcome"
        const val EXCEPTION_PARAMETER = "exception"
        /**
         * This limit is applied with take, so shorter strings pass whole; a 900-character
         * throwable string is reported as its first 500 characters.
         */
        const val MAX_CAUSE_MESSAGE_LENGTH = 500
    }

}
