/*
 * Holds mutable retry settings in one injected singleton, so a change made by any holder is seen
 * by every other. Each field starts from its companion default.
 */
package com.fenvevo.merchant.reader.models

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RetryConfigModel @Inject constructor() {

    var maxWaitingTime = MAX_WAIT_TIME_IN_MS
    var pollingInterval = POLLING_INTERVAL_IN_MS
    var isBackButtonDisabledDuringRetry = IS_BACK_BUTTON_DISABLED
    /**
     * Derived rather than stored: always the inverse of the disabled flag.
     */
    val isBackButtonEnabledDuringRetry: Boolean
        get() = !isBackButtonDisabledDuringRetry
    var isUnknownTransactionStatusEnabled = IS_UNKNOWN_TRANSACTION_STATUS_ENABLED

    companion object {
        /**
         * 60000 ms is one minute.
         */
        const val MAX_WAIT_TIME_IN_MS = 60000L
        const val POLLING_INTERVAL_IN_MS = 2000L
        const val IS_BACK_BUTTON_DISABLED = false
        const val IS_UNKNOWN_TRANSACTION_STATUS_ENABLED = false
    }

}
