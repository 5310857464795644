/*
 * Gates both solo printer operations behind the solo printer feature flag. Each public method logs
 * its call, then runs its use case only when FeatureInitializationContract reports the feature
 * enabled. When the feature is disabled, the use case is never invoked, and an Error result with
 * SOLO_PRINTER_FEATURE_DISABLED is returned instead.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.contracts.FeatureInitializationContract
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode

import javax.inject.Inject

/**
 * Controller class responsible for solo printer operations.
 */
class SoloPrinterController @Inject constructor(
    private val getIsSoloPrinterConnectedUseCase: GetIsSoloPrinterConnectedUseCase,
    private val printWithSoloPrinterUseCase: PrintWithSoloPrinterUseCase,
    private val featureInitializationContract: FeatureInitializationContract,
) : SoloPrinterControllerApi {
    override suspend fun isSoloPrinterConnected(): SoloPrinterResult {
        Log.v("isSoloPrinterConnected() called")

        return runIfSoloPrinterFeatureEnabled {
            getIsSoloPrinterConnectedUseCase()
        }
    }

    override suspend fun printWithSoloPrinter(receiptData: ByteArray): SoloPrinterResult {
        Log.v("printWithSoloPrinter() called")
        return runIfSoloPrinterFeatureEnabled {
            printWithSoloPrinterUseCase(receiptData)
        }
    }

    /**
     * The flag is read afresh on each call. Being inline lets the block call the suspending use
     * cases from the caller's coroutine. Both branches are cast to T, so the fallback Error only
     * fits when T is SoloPrinterResult, as it is for both callers here.
     */
    private inline fun <reified T> runIfSoloPrinterFeatureEnabled(
        block: () -> T,
    ): T {
        val isSoloPrinterFeatureEnabled = featureInitializationContract.isSoloPrinterFeatureEnabled
        Log.v("isSoloPrinterFeatureEnabled = [ $isSoloPrinterFeatureEnabled ]")

        return if (isSoloPrinterFeatureEnabled) {
            block()
        } else {
            SoloPrinterResult.Error(
                errorCode = SoloPrinterResultErrorCode.SOLO_PRINTER_FEATURE_DISABLED,
            )
        } as T
    }
}
