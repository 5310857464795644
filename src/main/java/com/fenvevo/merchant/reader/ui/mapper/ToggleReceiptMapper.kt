/*
 * Builds the loyalty receipt toggle row. The title and subtitle come from string resources
 * resolved through the injected context, which sets their language. Two flags are derived from the
 * one setting value, and visibility is passed through unchanged.
 */
package com.fenvevo.merchant.reader.ui.mapper

import android.content.Context
import com.fenvevo.loyalty.model.Settings
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.CardReaderPageToggleHeaderItem
import javax.inject.Inject

/**
 * ToggleReceiptMapper transforms Settings.Value to CardReaderPageToggleHeaderItem which is then
 * shown in the app.
 **/
class ToggleReceiptMapper @Inject constructor(val context: Context) {
    fun createToggleReceipt(
        value: Settings.Value,
        isVisible: Boolean
    ): CardReaderPageToggleHeaderItem {
        val title = context.getString(R.string.sumup_card_reader_setting_enable_loyalty_receipt)
        val description = context.getString(
            R.string.sumup_card_reader_setting_enable_loyalty_receipt_subtitle
        )

        val isToggledOn = when(value) {
            Settings.Value.UNAVAILABLE,
            Settings.Value.OFF -> false
            Settings.Value.ON,
            Settings.Value.ENFORCED -> true
        }

        // Together with isToggledOn, the values map as follows: ENFORCED is shown on but locked,
        // UNAVAILABLE is off and locked, and OFF and ON can both be changed by the user.
        val canToggleSetting = when(value) {
            Settings.Value.UNAVAILABLE,
            Settings.Value.ENFORCED -> false
            Settings.Value.OFF,
            Settings.Value.ON -> true
        }

        return CardReaderPageToggleHeaderItem(
            title = title,
            description = description,
            isToggledOn = isToggledOn,
            isVisible = isVisible,
            canToggleSetting = canToggleSetting,
        )
    }
}
