// Stand-in for the SDK's payment page (the screen SumUpAPI.checkout opens): the card reader and SumUp's
// payment servers are not rebuilt, so the stand-in reader approves the checkout's amount at once and the
// page answers with the result extras of SumUpAPI.Response. Being a SumUpBaseActivity, a checkout
// without login is refused by the SDK's own check (SdkAffiliateContract / AffiliateHelper).
// The SDK's TransactionSuccessFragment is not shown: it is not in the build yet (README).
package com.fenvevo.merchant.reader.ui.activities

import android.content.Intent
import android.os.Bundle
import com.fenvevo.core.base.activity.SumUpBaseActivity
import com.fenvevo.merchant.reader.api.SumUpAPI
import java.util.UUID

class CardReaderPaymentAPIDrivenPageActivity : SumUpBaseActivity() {

    override fun onSafeCreate(savedInstanceState: Bundle?) {
        val total = intent.getSerializableExtra("total")
        val currency = intent.getStringExtra("currency")
        val txCode = "T" + UUID.randomUUID().toString().replace("-", "").take(9).uppercase()
        val data = Intent()
            .putExtra(SumUpAPI.Response.RESULT_CODE, SumUpAPI.Response.SUCCESSFUL)
            .putExtra(SumUpAPI.Response.MESSAGE, "Transaction successful: $total $currency")
            .putExtra(SumUpAPI.Response.TX_CODE, txCode)
            .putExtra(SumUpAPI.Response.FOREIGN_TX_ID, intent.getStringExtra("foreign-tx-id"))
        setResult(RESULT_OK, data)
        finish()
    }
}
