// Stand-in for the SDK's payment page (the screen SumUpAPI.checkout opens): the card reader and SumUp's
// payment servers are not rebuilt, so the stand-in reader approves the checkout's amount at once and the
// page answers with the result extras of SumUpAPI.Response, after the SDK's own TransactionSuccessFragment
// is dismissed unless the checkout asks to skip the success screen. Being a SumUpBaseActivity, a checkout
// without login is refused by the SDK's own check (SdkAffiliateContract / AffiliateHelper).
package com.fenvevo.merchant.reader.ui.activities

import android.content.Intent
import android.os.Bundle
import com.fenvevo.core.base.activity.SumUpBaseActivity
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.api.model.TransactionMetaData
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.TransactionSuccessFragment
import java.math.BigDecimal
import java.util.UUID
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CardReaderPaymentAPIDrivenPageActivity : SumUpBaseActivity() {

    private val eventBus get() = TxResultDaggerHandler.txResultComponent.getEventBus()

    override fun onSafeCreate(savedInstanceState: Bundle?) {
        val total = intent.getSerializableExtra("total") as BigDecimal
        val currency = intent.getStringExtra("currency").orEmpty()
        val txCode = "T" + UUID.randomUUID().toString().replace("-", "").take(9).uppercase()
        val data = Intent()
            .putExtra(SumUpAPI.Response.RESULT_CODE, SumUpAPI.Response.SUCCESSFUL)
            .putExtra(SumUpAPI.Response.MESSAGE, "Transaction successful: $total $currency")
            .putExtra(SumUpAPI.Response.TX_CODE, txCode)
            .putExtra(SumUpAPI.Response.FOREIGN_TX_ID, intent.getStringExtra("foreign-tx-id"))
        setResult(RESULT_OK, data)
        if (intent.getBooleanExtra("skip-screen-success", false)) {
            finish()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TransactionSuccessFragment.newInstance(
                TransactionSuccessScreenData(TransactionMetaData(txCode), total, currency))).commit()
        }
    }

    override fun onStart() {
        super.onStart()
        eventBus.register(this)
    }

    override fun onStop() {
        eventBus.unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccessScreenDismissed(event: TxResultScreenEvent.TxSuccessScreenDismissedEvent) = finish()
}
