package com.fenvevo.reader.sdk.api

import android.content.Context
import com.fenvevo.merchant.reader.ReaderModuleCoreState
import com.fenvevo.reader.sdk.di.dagger.SDKDaggerHandler

/** The SDK's start: the app calls [init] once from its Application. */
object SumUpState {

    @Volatile
    private var applicationContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        if (applicationContext == null) {
            applicationContext = context.applicationContext
            ReaderModuleCoreState.Instance().setUp(true, SDKDaggerHandler)
            SDKDaggerHandler.createDagger(context.applicationContext)
            SDKDaggerHandler.readerComponent.inject(ReaderModuleCoreState.Instance())
            ReaderModuleCoreState.Instance().observabilityInitialization.start()
        }
    }
}
