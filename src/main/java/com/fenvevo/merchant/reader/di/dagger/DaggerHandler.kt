/*
 * Installs one ReaderComponent as the graph that every connected module reads. setupDaggerHandler
 * stores it, then hands that same object to each module's injection manager or handler.
 * Implementers supply createDagger and the readerComponent storage. Modules wired here see nothing
 * until setupDaggerHandler has run.
 */
package com.fenvevo.merchant.reader.di.dagger

import android.content.Context
import com.fenvevo.affiliate.di.AffiliateInjectionManager
import com.fenvevo.core.system.di.CoreSystemInjectionManager
import com.fenvevo.core.tmp.bridge.di.CoreTmpBridgeInjectionManager
import com.fenvevo.merchant.reader.offline.di.dagger.ReaderOfflineDaggerHandler
import com.fenvevo.receipt.contract.dagger.ReceiptQrComponentDaggerReaderBridge
import com.fenvevo.staff.api.di.LockAppManagerInjectionManager
import com.fenvevo.tts.api.di.TtsDaggerHandler
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler

internal interface DaggerHandler {

    fun createDagger(context: Context)

    var readerComponent: ReaderComponent

    /**
     * Computed on each read, so it returns the readerComponent stored at that moment, not the one
     * present at first access.
     */
    val sumUpHelperComponent: SumUpHelperComponent
        get() = readerComponent

    fun setupDaggerHandler(context: Context, readerComponentCreator: ReaderComponent) {
        readerComponent = readerComponentCreator
        AffiliateInjectionManager.affiliateComponent = readerComponent
        CoreSystemInjectionManager.coreSystemComponent = readerComponent
        CoreTmpBridgeInjectionManager.coreTmpBridgeComponent = readerComponent
        LockAppManagerInjectionManager.lockAppManagerComponent = readerComponent
        TxResultDaggerHandler.setupDaggerHandler(context, readerComponent)
        // The lambda reads sumUpHelperComponent only when invoked, so the receipt QR side gets
        // whichever component is stored at call time.
        ReceiptQrComponentDaggerReaderBridge.setGetReaderDaggerComponentCallback {
            sumUpHelperComponent
        }
        TtsDaggerHandler.setupDaggerHandler(context, readerComponent)
        ReaderOfflineDaggerHandler.setupDaggerHandler(context, readerComponent)
    }
}
