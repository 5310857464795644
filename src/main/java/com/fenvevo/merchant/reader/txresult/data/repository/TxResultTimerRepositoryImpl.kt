/*
 * Reads the result-screen timeout from the injected order model on each call. Any null passes
 * straight through, and the timer then emits a single null.
 */
package com.fenvevo.merchant.reader.txresult.data.repository

import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.merchant.reader.txresult.domain.repository.TxResultTimerRepository
import javax.inject.Inject

internal class TxResultTimerRepositoryImpl @Inject constructor(
    private val orderModel: OrderModel,
) : TxResultTimerRepository {
    override fun getTxResultScreenTimeoutSeconds(): Int? = orderModel.successScreenTimeoutInSeconds
}
