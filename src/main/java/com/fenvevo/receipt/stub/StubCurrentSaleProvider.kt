/*
 * Injectable no-op CurrentSaleProvider that never has a sale. It returns null for both the sale
 * and its Result, and always reports the payment as final, so currentSalePaymentsInfo and
 * isFinalPayment agree.
 */
package com.fenvevo.receipt.stub

import com.fenvevo.receipt.contract.CurrentSaleProvider
import com.fenvevo.receipt.contract.PaymentInfo
import com.fenvevo.receipt.contract.Sale
import javax.inject.Inject

class StubCurrentSaleProvider @Inject constructor(): CurrentSaleProvider {

    override fun getCurrentSale(): Sale? = null

    override fun getCurrentSaleResult(): kotlin.Result<Sale>? = null

    override fun currentSalePaymentsInfo(): PaymentInfo = PaymentInfo.FinalPayment

    override fun isFinalPayment(): Boolean = true
}
