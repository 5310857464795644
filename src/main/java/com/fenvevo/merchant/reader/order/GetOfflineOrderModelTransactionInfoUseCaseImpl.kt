/*
 * Builds an offline transaction summary from the order model. Product name, quantity and net price
 * come from the first order item only. Tip, gross and total amounts, currency and client
 * transaction id come from the whole order.
 */
package com.fenvevo.merchant.reader.order

import com.fenvevo.android.logging.Log
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.contract.offline.models.OfflineOrderModelTransactionInfo
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import javax.inject.Inject

class GetOfflineOrderModelTransactionInfoUseCaseImpl @Inject constructor(
    private val orderModel: OrderModel,
) : GetOfflineOrderModelTransactionInfoUseCase {
    override fun invoke(): OfflineOrderModelTransactionInfo {
        val firstOrderItem = orderModel.orderItems.firstOrNull().also {
            if (it == null) {
                // An empty order is only logged, and the summary is still built with null item
                // fields.
                Log.e("No items in order")
            }
        }

        return OfflineOrderModelTransactionInfo(
            productName = firstOrderItem?.productName,
            quantity = firstOrderItem?.quantity,
            price = firstOrderItem?.netPrice,
            tipAmount = orderModel.totals.tipAmount(),
            grossAmount = orderModel.grossAmount,
            totalAmount = orderModel.totals.totalAmount(),
            currencyCode = orderModel.currency,
            clientUniqueTransactionId = orderModel.clientUniqueTransactionId,
        )
    }
}
