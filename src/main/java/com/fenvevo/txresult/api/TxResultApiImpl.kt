package com.fenvevo.txresult.api

import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.TransactionSuccessFragment
import javax.inject.Inject

/** The result screens' API for the host: it makes the success screen and posts the screens' events to the host's event bus. */
class TxResultApiImpl @Inject constructor(private val eventBus: EventBusWrapper) : TxResultApi {
    override fun createTransactionSuccessScreen(transactionSuccessScreenData: TransactionSuccessScreenData): TransactionResultFragment =
        TransactionSuccessFragment.newInstance(transactionSuccessScreenData)

    override fun sendEvent(event: TxResultScreenEvent) {
        eventBus.postEvent(event)
    }
}
