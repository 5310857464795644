package com.fenvevo.merchant.reader.wrappers.transaction

import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.checkout.core.models.TransactionInfo
import com.fenvevo.merchant.reader.wrappers.contracts.ProductProvider
import javax.inject.Inject

/**
 * Combines the order's current txInfo with the product list from ProductProvider, which is read at
 * call time rather than taken from the order.
 */
internal class AffiliateTransactionInfoWrapper @Inject constructor(
    private val orderModel: OrderModel,
    private val productProvider: ProductProvider,
) {

    fun getTxInfo(): TransactionInfo? {
        val txInfo = orderModel.transaction.txInfo
        // Returns null when the order's transaction carries no txInfo; no partial TransactionInfo
        // is ever built.
        return if (txInfo != null) {
            TransactionInfo(
                products = productProvider.products,
                foreignTransactionId = txInfo.foreignTransactionId,
                merchantCode = txInfo.merchantCode,
                amount = txInfo.amount,
                tipAmount = txInfo.tipAmount,
                currency = txInfo.currency,
                status = txInfo.status,
                installments = txInfo.installments,
                card = txInfo.card,
                transactionCode = txInfo.transactionCode,
                paymentType = txInfo.paymentType,
                entryMode = txInfo.entryMode,
                vatAmount = txInfo.vatAmount,
            )
        } else {
            null
        }
    }
}
