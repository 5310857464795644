/*
 * Opens the cash drawer only when cash info is present and the printer API reports printing
 * enabled, receipt printing configured and the cash drawer enabled.
 */
package com.fenvevo.txresult.usecase

import android.content.Context
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.txresult.success.model.CashInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class OpenDrawerIfNeededUseCase @Inject constructor(
    @ApplicationContext private val applicationContext: Context,
    private val printerApi: ReceiptPrintingHelperApi,
) {
    operator fun invoke(cashInfo: CashInfo?) {
        if (cashInfo == null) {
            return
        }

        // The checks stop at the first one that fails, so later printer queries are skipped.
        if (!printerApi.isPrintingFeatureEnabled()) {
            return
        }

        if (!printerApi.isReceiptPrintingConfigured()) {
            return
        }

        if (!printerApi.isCashDrawerEnabled()) {
            return
        }

        printerApi.openCashDrawer(applicationContext)
    }
}
