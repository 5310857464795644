/*
 * Builds the txresult success screen from the current order. create gathers the transaction code
 * and id, the receipt URLs taken from the server screen data, the total including tip, the
 * currency and at most one kind of extra details, then passes them all to TxResultApi. Tip on
 * device is always flagged as enabled.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.android.logging.Log
import com.fenvevo.base.network.serverdriven.cube.model.Screen
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.checkout.core.models.PaymentMethod
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.model.AdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashCftAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionMetaData
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData

import java.math.BigDecimal

import javax.inject.Inject

class TransactionSuccessScreenFactory @Inject constructor(
    private val txResultApi: TxResultApi,
    private val orderModel: OrderModel,
) {
    fun create(screenData: Screen? = null): TransactionResultFragment {
        return txResultApi.createTransactionSuccessScreen(
            transactionSuccessScreenData = TransactionSuccessScreenData(
                transactionMetaData = TransactionMetaData(
                    transactionCode = orderModel.transaction?.txCode,
                    transactionId = orderModel.transactionId,
                    receiptUrlMap = createReceiptUrlMap(screenData),
                ),
                totalAmount = calculateTotalAmount(),
                currency = orderModel.currency,
                additionalTransactionDetails = createAdditionalTransactionDetails(),
                isTipOnDeviceEnabled = true,
            ),
        )
    }

    /**
     * Example: a gross of 20.00 plus a tip of 2.00 gives 22.00.
     */
    private fun calculateTotalAmount(): BigDecimal {
        val grossAmount = orderModel.grossAmount
        val tipAmount = orderModel.totals.tipAmount()
        return grossAmount.add(tipAmount)
    }

    /**
     * The checks run in order, so a payment type 33 order gets CFT details even when its method is
     * cash, and tip details appear only for orders that match neither earlier case. compareTo
     * ignores scale, so a tip of 0.00 counts as zero and yields null.
     */
    private fun createAdditionalTransactionDetails(): AdditionalTransactionDetails? {
        return when {
            // Payment type 33 is handled as a cash CFT payment
            orderModel.paymentType == 33 -> createCashCftAdditionalTransactionDetails()
            orderModel.paymentMethod == PaymentMethod.CASH -> createCashAdditionalTransactionDetails()
            orderModel.totals.tipAmount().compareTo(BigDecimal.ZERO) != 0 -> createTipAdditionalTransactionDetails()
            else -> null
        }
    }

    private fun createCashAdditionalTransactionDetails(): CashAdditionalTransactionDetails {
        val grossAmount = orderModel.grossAmount
        // The elvis branch and its warning run only when no given amount is recorded, and falling
        // back to gross makes the change zero.
        val givenAmount = orderModel.givenAmount ?: grossAmount.apply {
            Log.w("No given amount, assuming gross amount as cash paid")
        }
        // Example: 50.00 given against a gross of 42.30 leaves change of 7.70.
        val changeAmount = givenAmount.subtract(grossAmount)

        return CashAdditionalTransactionDetails(
            cashPaid = givenAmount,
            cashBack = changeAmount,
        )
    }

    private fun createCashCftAdditionalTransactionDetails(): CashCftAdditionalTransactionDetails =
        CashCftAdditionalTransactionDetails(
            cashReturned = orderModel.totals.grossAmount(),
        )

    /**
     * Keys and values are converted with toString, and a null screen or a null lookup result
     * yields an empty map.
     */
    private fun createReceiptUrlMap(screenData: Screen?): Map<String, String> {
        return screenData?.getSuppInfo(
            param = "receipt_urls",
            clazz = Map::class.java,
        )?.mapKeys { it.key.toString() }
            ?.mapValues { it.value.toString() } ?: emptyMap()
    }

    private fun createTipAdditionalTransactionDetails(): TipAdditionalTransactionDetails =
        TipAdditionalTransactionDetails(
            tipAmount = orderModel.totals.tipAmount(),
        )
}
