/*
 * Exposes the current sale, if any, and its payment stage.
 */
package com.fenvevo.receipt.contract

interface CurrentSaleProvider {
    fun getCurrentSale(): Sale?
    fun getCurrentSaleResult(): kotlin.Result<Sale>?
    fun currentSalePaymentsInfo(): PaymentInfo
    fun isFinalPayment(): Boolean
}
