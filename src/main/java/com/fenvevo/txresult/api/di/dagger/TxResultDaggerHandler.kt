package com.fenvevo.txresult.api.di.dagger

import android.content.Context

/** Holds the graph the transaction result screens inject from, set once by DaggerHandler. */
object TxResultDaggerHandler {
    lateinit var txResultComponent: TxResultComponent
        private set

    lateinit var txResultInternalComponent: TxResultInternalComponent
        private set

    fun setupDaggerHandler(context: Context, component: TxResultComponent) {
        txResultComponent = component
        txResultInternalComponent = DaggerTxResultInternalComponent(context.applicationContext, component)
    }
}
