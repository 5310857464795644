package com.fenvevo.txresult.api.di.dagger

import com.fenvevo.txresult.success.TransactionSuccessFragment

/** The transaction result screens' own graph, built on the host's TxResultComponent. */
interface TxResultInternalComponent {
    fun inject(fragment: TransactionSuccessFragment)
}
