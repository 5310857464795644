/*
 * Decides whether the card reader page is offered to the screen named by CardReaderPageSource.
 * Every source also needs a supported country, a build that is neither the terminal nor the Adyen
 * app, and a device that is not Register Plus. The sources differ only in the first gate checked.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.merchant.reader.helpers.CardReaderTileHelper
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel

import javax.inject.Inject

internal class GetCardReaderPageAvailableUseCase @Inject constructor(
    private val cardReaderTileHelper: CardReaderTileHelper,
    private val readerConfigurationModel: ReaderConfigurationModel,
    private val configProvider: ConfigProvider
) {

    fun invoke(source: CardReaderPageSource): Boolean = when (source) {
        // TOOLS_CR_SHOP shares the home rule, which is gated by the reader payment feature
        // setting. TOOLS and PROFILE use isReaderSettingAllowed instead.
        CardReaderPageSource.HOME, CardReaderPageSource.TOOLS_CR_SHOP -> isAvailableFromHome()
        CardReaderPageSource.TOOLS -> isAvailableFromTools()
        CardReaderPageSource.PROFILE -> isAvailableFromProfile()
    }

    /**
     * && short-circuits left to right, so once the setting check fails the country and config
     * checks are not read.
     */
    private fun isAvailableFromHome(): Boolean =
        cardReaderTileHelper.isSettingOn(readerConfigurationModel.readerPaymentFeatureSetting) &&
            isSupportedCountry() &&
            isAppBuildFlavorSupported() &&
            isDeviceSupported()

    private fun isAvailableFromProfile(): Boolean =
        readerConfigurationModel.isReaderSettingAllowed &&
            isSupportedCountry() &&
            isAppBuildFlavorSupported() &&
            isDeviceSupported()

    private fun isAvailableFromTools(): Boolean = isAvailableFromProfile()

    private fun isSupportedCountry() = !cardReaderTileHelper.isUnsupportedCountry

    @Suppress("ReturnCount")
    private fun isAppBuildFlavorSupported() = !configProvider.isTerminalApp && !configProvider.isAdyenApp

    private fun isDeviceSupported() = !configProvider.isRegisterPlus
}
