/*
 * Decides whether the saved reader should be woken over Bluetooth by choosing a rule from the
 * saved reader's family, and answers false when neither handled family is saved.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.reader.core.model.ConnectionMode

import javax.inject.Inject

class ShouldWakeOnBtReaderUseCase @Inject constructor(
    val cardReaderHelper: CardReaderHelper,
    val soloUsbIdentifier: SoloUsbIdentifier,
    val readerPreferencesManager: ReaderPreferencesManager
) {

    operator fun invoke(): Boolean {
        // Air, Solo and 3G families are checked first, so a reader matching both family checks is
        // judged only by its connection mode.
        if (cardReaderHelper.isAirOrSoloOr3gFamilyReaderSaved()) {
            return soloUsbIdentifier.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART
        }

        if (cardReaderHelper.isPinPlusFamilyReaderSaved()) {
            return readerPreferencesManager.isSavedReaderPinPlusWuble ||
                    readerPreferencesManager.isSavedReaderPinPlusCSR
        }

        return false
    }
}
