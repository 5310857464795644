/*
 * Supports tipping on the card reader. It checks whether the saved reader's model, its firmware
 * and the server currency allow tipping on the device. It turns the contract's tip rates into
 * minor-unit amounts for the reader, and writes the tip chosen on the reader back into the order.
 * Amounts move between the order's BigDecimal major units and the reader's Int minor units by
 * shifting the decimal point by the currency's number of decimal places.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.android.logging.Log
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.contract.contracts.TippingContract
import com.fenvevo.core.validatorsformatters.currency.LocalMoneyFormatUtils
import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.util.StringUtils
import com.fenvevo.reader.core.pinplus.model.TipRate

import java.math.BigDecimal
import java.math.RoundingMode

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TipOnCardReaderHelper @Inject constructor(
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val identityModel: IdentityModel,
    private val orderModel: OrderModel,
    private val tippingContract: TippingContract,
    private val cardReaderHelper: CardReaderHelper,
) {
    private val supportedDecimalPlaces = 2
    var showTipOnDevice: Boolean = false

    /**
     * Example: a gross of 12.50 times 0.15 is 1.875, which shifts two places to 187.5 and rounds
     * half up to 188 minor units.
     */
    private fun calculateAmountByPercentage(percentage: BigDecimal): Int {
        return orderModel.grossAmount
            .multiply(percentage)
            .movePointRight(getDecimalPlaces())
            .setScale(0, RoundingMode.HALF_UP)
            .toInt()
    }

    private fun getDecimalPlaces(): Int {
        return LocalMoneyFormatUtils.getDecimalPlaces(identityModel.serverCurrencyCode)
    }

    /**
     * Rates are stored as fractions, so 0.15 becomes 15, and 0.125 becomes 12.5, which rounds half
     * up to 13.
     */
    private fun getTipPercentageAsInt(tipPercentage: BigDecimal): Int {
        return tipPercentage
            .multiply(BigDecimal(DECIMAL_TO_PERCENT_FACTOR))
            .setScale(0, RoundingMode.HALF_UP)
            .toInt()
    }

    /**
     * Only currencies with exactly two decimal places pass, so a zero-decimal currency is rejected
     * even when its code is valid.
     */
    private fun isCurrencySupported(): Boolean {
        return identityModel.serverCurrencyCode?.isNotBlank() == true &&
            getDecimalPlaces() == supportedDecimalPlaces
    }

    private fun isReaderSupported(): Boolean =
        isTipOnSoloAvailable() || isTipOnSoloLiteAvailable()

    private fun isTipOnSoloAvailable(): Boolean {
        return cardReaderHelper.isSoloReaderSaved() && isVersionSupported(TIPPING_SUPPORTED_FROM_SOLO_VERSION)
    }

    private fun isTipOnSoloLiteAvailable(): Boolean {
        return cardReaderHelper.isSoloLiteReaderSaved() && isVersionSupported(TIPPING_SUPPORTED_FROM_SOLO_LITE_VERSION)
    }

    /**
     * Compares against the main software version stored for the saved reader, whichever model that
     * reader is.
     */
    private fun isVersionSupported(minVersion: String): Boolean {
        return StringUtils.isGreaterOrEqualToSoftwareVersion(minVersion, readerPreferencesManager.getSavedReaderMainSoftwareVersion())
    }

    fun getCalculatedTipRates(): List<TipRate>? {
        return tippingContract.tipRates
            .map {
                TipRate(
                    calculatedRate = calculateAmountByPercentage(it),
                    percentage = getTipPercentageAsInt(it),
                )
            }
    }

    /**
     * Falls back to the Solo Lite image whenever no Solo reader is saved, including when neither
     * reader is saved.
     */
    fun getTipOnDeviceDrawableRes(): Int {
        return if (cardReaderHelper.isSoloReaderSaved()) {
            R.drawable.solo_tip_on_device
        } else {
            R.drawable.solo_lite_tip_on_device
        }
    }

    /**
     * There is no rounding here, because toInt drops any digits beyond the currency's decimal
     * places, so 12.505 gives 1250.
     */
    fun getTotalAmount(): Int {
        return orderModel.getGrossAmount()
            .movePointRight(getDecimalPlaces())
            .toInt()
    }

    /**
     * Reader support is checked before currency, so only the first failing check is logged.
     */
    fun isTipOnDeviceAvailable(): Boolean {
        return when {
            !isReaderSupported() -> {
                Log.d("Reader does not support tip on device functionality")
                false
            }

            !isCurrencySupported() -> {
                Log.d("Currency is not supported ${identityModel.serverCurrencyCode}")
                false
            }

            else -> {
                Log.d("Tip on device is available for the reader")
                true
            }
        }
    }

    /**
     * Reverses the minor-unit conversion, so 188 becomes 1.88 for a two-decimal currency.
     */
    fun setTipAmount(tipAmount: Int) {
        orderModel.setTipAmount(BigDecimal(tipAmount).movePointLeft(getDecimalPlaces()))
    }
}
