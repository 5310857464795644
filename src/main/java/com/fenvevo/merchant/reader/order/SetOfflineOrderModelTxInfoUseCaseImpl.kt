/*
 * Records the outcome of an offline transaction on the order model. It wraps the first order item
 * and the supplied card, merchant and approval details into a Transaction that is assigned to
 * orderModel.transaction. Nothing is written when the order has no items or its first item has no
 * net price, so any earlier transaction stays in place.
 */
package com.fenvevo.merchant.reader.order

import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.checkout.core.models.Transaction
import com.fenvevo.checkout.core.models.TransactionInfo
import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.contract.offline.order.SetOfflineOrderModelTxInfoUseCase
import javax.inject.Inject

class SetOfflineOrderModelTxInfoUseCaseImpl @Inject constructor(
    private val orderModel: OrderModel,
) : SetOfflineOrderModelTxInfoUseCase {

    override fun invoke(offlineOrderTxInfo: SetOfflineOrderModelTxInfoUseCase.OfflineOrderTxInfo) {
        val orderItem = orderModel.orderItems.firstOrNull()
        if (orderItem == null) {
            return
        }
        val unitProductPrice = orderItem.netPrice ?: return

        // Populate transactionInfo in OrderModel
        val transactionInfoProduct = listOf(
            TransactionInfo.Product(
                orderItem.productName,
                unitProductPrice.toDouble(),
                orderItem.quantity,
            ),
        )

        // A missing affiliate foreign transaction id becomes an empty string and a missing tip
        // becomes 0.0, while the gross amount comes from the order rather than the supplied info.
        val transactionInfoInner = TransactionInfo(
            transactionInfoProduct,
            offlineOrderTxInfo.affiliateForeignTransactionId.orEmpty(),
            offlineOrderTxInfo.merchantCode,
            orderModel.grossAmount.toDouble(),
            offlineOrderTxInfo.tipAmount?.toDouble() ?: 0.0,
            orderModel.currency,
            if (offlineOrderTxInfo.isTxApproved) {
                // The remote status string follows isTxApproved, which is also passed as the
                // Transaction's approval flag below.
                TransactionStatus.RemoteTransactionStatus.Successful.toString()
            } else {
                TransactionStatus.RemoteTransactionStatus.Failed.toString()
            },
            offlineOrderTxInfo.installments,
            TransactionInfo.Card(
                offlineOrderTxInfo.lastFourCardDigits,
                offlineOrderTxInfo.cardScheme,
            ),
            null,
            null,
            null,
            null,
        )

        orderModel.transaction = Transaction(
            transactionInfoInner,
            offlineOrderTxInfo.isTxApproved,
            orderModel.clientUniqueTransactionId,
        )
    }
}
