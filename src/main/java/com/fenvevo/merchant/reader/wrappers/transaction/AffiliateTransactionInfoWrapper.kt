/*
 * Builds a TransactionInfo for the current order by combining the products from ProductProvider
 * with the fields of the order's stored transaction info, passed field by field in constructor
 * order.
 */
package com.fenvevo.merchant.reader.wrappers.transaction

import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.checkout.core.models.TransactionInfo
import com.fenvevo.merchant.reader.wrappers.contracts.ProductProvider
import javax.inject.Inject

internal class AffiliateTransactionInfoWrapper @Inject constructor(
    private val orderModel: OrderModel,
    private val productProvider: ProductProvider,
) {

    fun getTxInfo(): TransactionInfo? {
        val txInfo = orderModel.transaction.txInfo
        // Returns null while the order has no transaction info, so callers must handle that case;
        // products are read only when it exists.
        return if (txInfo != null) {
            TransactionInfo(
                productProvider.products,
                txInfo.foreignTransactionId,
                txInfo.merchantCode,
                txInfo.amount,
                txInfo.tipAmount,
                txInfo.currency,
                txInfo.status,
                txInfo.installments,
                txInfo.card,
                txInfo.transactionCode,
                txInfo.paymentType,
                txInfo.entryMode,
                txInfo.vatAmount,
            )
        } else {
            null
        }
    }
}
