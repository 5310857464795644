/*
 * Injectable no-op ReceiptQrCodeNavigator whose factories ignore every argument and return null.
 * Callers get neither a fragment nor an intent, so they must handle both null results.
 */
package com.fenvevo.receipt.stub

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.fenvevo.receipt.contract.ReceiptQrCodeNavigator
import javax.inject.Inject

class StubReceiptQrCodeNavigator @Inject constructor() : ReceiptQrCodeNavigator {

    override fun createFragment(merchantCode: String?, salesId: String?): Fragment? = null

    override fun createActivity(
        context: Context,
        merchantCode: String?,
        salesId: String?,
        title: String?
    ): Intent? = null
}
