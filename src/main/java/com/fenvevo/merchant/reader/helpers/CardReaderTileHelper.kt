package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import javax.inject.Inject

/** Decides whether the card reader tile (the entry to the card reader page) may show. */
class CardReaderTileHelper @Inject constructor(
    private val readerUnsupportedCountriesFeatureFlag: ReaderUnsupportedCountriesFeatureFlag,
) {
    fun isSettingOn(setting: ReaderConfigurationModel.FeatureSetting): Boolean = setting.isEnabled

    /** The remote flag is on for the merchant's business country where card readers are not sold. */
    val isUnsupportedCountry: Boolean
        get() = readerUnsupportedCountriesFeatureFlag.isEnabled()
}
