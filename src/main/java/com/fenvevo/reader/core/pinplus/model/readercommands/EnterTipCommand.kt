/*
 * Builds the byte payload for a tip-entry reader command once, in the constructor, from a total
 * and an optional list of tip rates. The init block encodes the total as 4 bytes and then picks
 * one of two hex-string builders. With a rate list, it computes block lengths and appends one
 * entry per rate. Without one, it uses a fixed-size message holding three preset options. The
 * resulting hex string is converted to bytes and kept in payload.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.OnReaderResponse
import com.fenvevo.reader.core.pinplus.model.TipRate
import com.fenvevo.reader.core.pinplus.util.Utils
import com.fenvevo.reader.core.utils.HexUtils

internal class EnterTipCommand(totalAmount: Int, tipRates: List<TipRate>?, callback: OnReaderResponse) :
        BaseReaderCommand(ReaderCommandType.Tip, callback) {

    val payload: ByteArray

    /**
     * Bytes taken by all rate entries together, at TIP_ENTRY_LENGTH per entry, so three rates give
     * 33.
     */
    private fun calculateTipWithRateLength(tipRates: List<TipRate>) = TIP_ENTRY_LENGTH * tipRates.size
    /**
     * Adds the rate entries, the 2-byte header of the rates block and the 6-byte total TLV. Three
     * rates give 33 + 2 + 6 = 41, and an empty list gives 8.
     */
    private fun calculateTippingBlockLength(tipRates: List<TipRate>) =
            calculateTipWithRateLength(tipRates) + TIP_RATES_BLOCK_HEADER_LENGTH + TOTAL_AMOUNT_TLV_LENGTH

    /**
     * Used when no rate list is given. Every length in this message is a fixed constant, so the
     * total must be exactly the 4 bytes produced in init for the declared lengths to match.
     */
    private fun generateFixedTipAmounts(total: ByteArray) =
            MESSAGE_TYPE_AND_LENGTH_FOR_FIXED_AMOUNT +
                    PLACEHOLDER_SEQUENCE_NUMBER + MODULE_ID + COMMAND_ID +
                    TLV_DATA_LENGTH_FOR_FIXED_TIP_AMOUNT + TOTAL_AMOUNT_TAG_AND_LENGTH +
                    HexUtils.bsToString(total) + FIXED_TIP_TAG_AND_LENGTH +
                    FIXED_TEN_PERCENT_TIP_OPTION +
                    FIXED_TWENTY_PERCENT_TIP_OPTION +
                    FIXED_THIRTY_PERCENT_TIP_OPTION

    private fun getPercentageInHex(percentage: Int): String {
        return HexUtils.intToHexString(percentage)
    }

    private fun getCalculatedRateInHex(calculatedRate: Int): String {
        // Encodes the calculated amount with the same 4-byte settings as the total, giving each
        // entry's amount the fixed width that TIP_ENTRY_LENGTH counts on.
        return HexUtils.bsToString(HexUtils.intToBinaryBs(calculatedRate, 4, 4, true))
    }

    /**
     * Appends one entry per rate, in list order; an empty list yields an empty string.
     */
    private fun generateTipRates(tipRates: List<TipRate>): String {
        val stringBuilder = StringBuilder()
        tipRates.forEach {
            stringBuilder.append(TIP_RATE_ENTRY_TAG_AND_LENGTH)
            stringBuilder.append(TIP_RATE_TAG_AND_LENGTH)
            stringBuilder.append(getPercentageInHex(it.percentage))
            stringBuilder.append(CALCULATED_TIP_AMOUNT_TAG_AND_LENGTH)
            stringBuilder.append(getCalculatedRateInHex(it.calculatedRate))
        }
        return stringBuilder.toString()
    }

    private fun generateDynamicTipAmounts(tipRates: List<TipRate>, total: ByteArray): String {
        val tippingBlockLength = calculateTippingBlockLength(tipRates)
        val tipWithRateTLVLength = calculateTipWithRateLength(tipRates)
        // The outer length adds HEADER_LENGTH to the block length, while the inner length covers
        // the block alone. For three rates these are 45 and 41.
        return HexUtils.bsToString(Utils.getBlockLengthBytes(tippingBlockLength + HEADER_LENGTH)) +
                PLACEHOLDER_SEQUENCE_NUMBER + MODULE_ID + COMMAND_ID +
                HexUtils.bsToString(Utils.getBlockLengthBytes(tippingBlockLength)) + TOTAL_AMOUNT_TAG_AND_LENGTH +
                HexUtils.bsToString(total) + TIP_WITH_RATES_TAG + HexUtils.intToHexString(tipWithRateTLVLength) +
                generateTipRates(tipRates)
    }

    init {
        // The total is always encoded to 4 bytes, since the minimum and maximum are both 4, and
        // both builders rely on that width.
        val totalParsed = HexUtils.intToBinaryBs(totalAmount, MIN_LENGTH_TOTAL, MAX_LENGTH_TOTAL, true)
        this.payload = when {
            // A non-null list takes the dynamic path even when it is empty; only null falls back
            // to the fixed three options.
            tipRates != null -> HexUtils.stringToBytes(generateDynamicTipAmounts(tipRates, totalParsed))
            else -> HexUtils.stringToBytes(generateFixedTipAmounts(totalParsed))
        }
    }

    companion object {
        /**
         * Public timeout value; it equals the 60000 default plus the 5000 buffer below.
         */
        const val TIMEOUT_ENTER_TIP_COMMAND_MS = 65000
        private const val TIMEOUT_ENTER_TIP_COMMAND_SECURITY_BUFFER_MS = 5000
        private const val TIMEOUT_ENTER_TIP_COMMAND_DEFAULT_MS = 60000
        private const val MIN_LENGTH_TOTAL = 4
        private const val MAX_LENGTH_TOTAL = 4
        private const val HEADER_LENGTH = 4
        private const val MESSAGE_TYPE_AND_LENGTH_FOR_FIXED_AMOUNT = "001E"
        private const val TLV_DATA_LENGTH_FOR_FIXED_TIP_AMOUNT = "001A"
        private const val MODULE_ID = "01"
        private const val COMMAND_ID = "1D"
        private const val PLACEHOLDER_SEQUENCE_NUMBER = "00"
        private const val TOTAL_AMOUNT_TAG_AND_LENGTH = "C004"
        private const val FIXED_TIP_TAG_AND_LENGTH = "E112"
        private const val FIXED_TEN_PERCENT_TIP_OPTION = "C50400000064"
        private const val FIXED_TWENTY_PERCENT_TIP_OPTION = "C504000000C8"
        private const val FIXED_THIRTY_PERCENT_TIP_OPTION = "C5040000012C"
        private const val TIP_RATES_BLOCK_HEADER_LENGTH = 2
        private const val TOTAL_AMOUNT_TLV_LENGTH = 6
        private const val TIP_ENTRY_LENGTH = 11 // For each entry
        private const val TIP_RATE_ENTRY_TAG_AND_LENGTH = "EA09"
        private const val TIP_RATE_TAG_AND_LENGTH = "C301"
        private const val CALCULATED_TIP_AMOUNT_TAG_AND_LENGTH = "C404"
        private const val TIP_WITH_RATES_TAG = "E0"
    }
}
