/*
 * A suspending wrapper that passes the sale id, which may be null, straight to the printer API to
 * print gift cards.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import javax.inject.Inject

class PrintGiftCardsUseCase @Inject constructor(
    private val printerApi: ReceiptPrintingHelperApi,
) {
    suspend operator fun invoke(saleId: String?) {
        printerApi.printGiftCards(saleId)
    }
}
