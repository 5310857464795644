/*
 * Chooses which fragment shows a transaction's outcome. Each factory method goes through
 * switchBasedOnIsAppSwitch, which picks a branch based on whether the affiliate API information is
 * populated. For the failed screens, both branches build the same TxFailedFragment, so the branch
 * only matters for the success screen, where the txresult screen from
 * TransactionSuccessScreenFactory takes the place of TxSuccessFragment. As a singleton, it keeps
 * the last success screen data so that a later send receipt screen can reuse it.
 */
package com.fenvevo.merchant.reader.helpers

import androidx.fragment.app.Fragment

import com.fenvevo.base.network.serverdriven.cube.model.Screen
import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TransactionStatusScreenMigrationHelper @Inject constructor(
    private val affiliateModel: AffiliateModel,
    private val transactionSuccessScreenFactory: TransactionSuccessScreenFactory,
) {

    /**
     * Written only by createTransactionSuccessScreen and read by createSendReceiptScreen, and null
     * until a success screen has been created.
     */
    private var successScreenData: Screen? = null

    /**
     * The enabled action runs when the API information is not populated, and the disabled action
     * runs when it is.
     */
    private fun switchBasedOnIsAppSwitch(
        actionIfEnabled: () -> Fragment,
        actionIfDisabled: () -> Fragment,
    ): Fragment {
        return if (!affiliateModel.APIInformation().isApiInformationPopulated) {
            actionIfEnabled()
        } else {
            actionIfDisabled()
        }
    }

    /**
     * Reuses the screen data from the latest createTransactionSuccessScreen call, so that method
     * must be called first; tip on device is always marked enabled here.
     */
    fun createSendReceiptScreen(): Fragment {
        return TxSuccessFragment.newInstance(
            successScreenData = successScreenData,
            isTipOnDeviceEnabled = true,
        )
    }

    fun createTransactionFailedScreen(
        errorMessage: String?,
        status: TransactionStatus,
        errorCode: Int,
    ): Fragment {
        return switchBasedOnIsAppSwitch(
            actionIfEnabled = {
                TxFailedFragment.newInstance(
                    errorMessage,
                    status,
                    errorCode,
                )
            },
            actionIfDisabled = {
                TxFailedFragment.newInstance(
                    errorMessage,
                    status,
                    errorCode,
                )
            },
        )
    }

    fun createTransactionFailedScreenForAppUpdate(): Fragment {
        return switchBasedOnIsAppSwitch(
            actionIfEnabled = { TxFailedFragment.newInstanceForAppUpdate() },
            actionIfDisabled = { TxFailedFragment.newInstanceForAppUpdate() },
        )
    }

    fun createTransactionFailedScreenForConnectionLost(): Fragment {
        return switchBasedOnIsAppSwitch(
            actionIfEnabled = { TxFailedFragment.newInstanceForConnectionLost() },
            actionIfDisabled = { TxFailedFragment.newInstanceForConnectionLost() },
        )
    }

    fun createTransactionFailedScreen(screenData: Screen): Fragment {
        return switchBasedOnIsAppSwitch(
            actionIfEnabled = { TxFailedFragment.newInstance(screenData) },
            actionIfDisabled = { TxFailedFragment.newInstance(screenData) },
        )
    }

    /**
     * JvmOverloads adds a no-argument overload for Java callers, and that overload passes null
     * screen data.
     */
    @JvmOverloads
    fun createTransactionSuccessScreen(screenData: Screen? = null): Fragment {
        // Stored before branching, so the send receipt screen sees this data whichever fragment is
        // returned.
        successScreenData = screenData

        return switchBasedOnIsAppSwitch(
            actionIfEnabled = { transactionSuccessScreenFactory.create(screenData) },
            actionIfDisabled = { TxSuccessFragment.newInstance(screenData, isTipOnDeviceEnabled = false) },
        )
    }
}
