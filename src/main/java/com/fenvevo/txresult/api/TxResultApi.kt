package com.fenvevo.txresult.api

import com.fenvevo.txresult.api.model.TransactionSuccessScreenData

/** The host's side of the transaction result screens: how they are opened and told of events. */
interface TxResultApi {
    fun createTransactionSuccessScreen(transactionSuccessScreenData: TransactionSuccessScreenData): TransactionResultFragment
    fun sendEvent(event: TxResultScreenEvent)
}
