/*
 * Builds the intent that opens CardReaderSetupActivity. It chooses CABLE or BLUETOOTH_SMART as the
 * connection mode and passes the context, caller and checkout flag through unchanged.
 */
package com.fenvevo.merchant.reader.usecase

import android.content.Context
import android.content.Intent

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity
import com.fenvevo.reader.core.model.ConnectionMode

import javax.inject.Inject

internal class GetCardReaderSetupActivityIntentUseCase @Inject constructor(
    val soloUsbIdentifier: SoloUsbIdentifier,
    val readerPreferencesManager: ReaderPreferencesManager
) {
    /**
     * In the condition, && binds tighter than ||, so an eligible USB Solo alone picks CABLE, while
     * a saved CABLE type counts only from checkout. The saved type is compared with the enum's
     * name string. Example: with a saved type of CABLE, a call not from checkout and a Solo that
     * is not eligible, the mode is BLUETOOTH_SMART.
     */
    fun invoke(context: Context?, caller: String?, isCalledFromCheckout: Boolean): Intent {
        // Cable when a USB Solo can connect, or when cable was saved and the call comes from checkout
        val connectionMode: ConnectionMode =
            if (soloUsbIdentifier.isEligibleToConnect() ||
                readerPreferencesManager.connectionType == ConnectionMode.CABLE.name &&
                isCalledFromCheckout
            ) {
                Log.d("CardReaderSetupActivity Intent with CABLE mode called")
                ConnectionMode.CABLE
            } else {
                Log.d("CardReaderSetupActivity Intent with BT SMART mode called")
                ConnectionMode.BLUETOOTH_SMART
            }

        return CardReaderSetupActivity.getIntent(
            context,
            connectionMode,
            caller,
            isCalledFromCheckout
        )
    }
}
