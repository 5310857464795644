/*
 * Labels the current transaction OFFLINE while an offline session is active and ONLINE otherwise,
 * invoking the use case again on each call.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase

import javax.inject.Inject

class TransactionTypeMapper @Inject constructor(
    private val isOfflinePayment: IsOfflineSessionActiveUseCase,
) {
    fun getTransactionType(): String {
        return if (isOfflinePayment()) "OFFLINE" else "ONLINE"
    }
}
