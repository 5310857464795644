package com.fenvevo.designlib.circuitui.utils

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * EditText filter to allow up to [decimalPlaces] digits (optionally negative) before the decimal
 * separator [separators] and up to [fractionalPlaces] digits after the separator.
 */
class DecimalDigitsInputFilter(
    decimalPlaces: Int,
    fractionalPlaces: Int
) : InputFilter {

    private val separators = "[\\.\\,]"
    private val decimals = "(-?\\d{1,$decimalPlaces})"
    private val fractional = "(\\d{1,$fractionalPlaces})"
    /**
     * Accepts a lone minus sign, digits with a separator and a fraction, digits ending in a
     * separator, or plain digits. For example, with 3 and 2: "-12,5" passes but "1234" fails.
     */
    private val pattern: Pattern =
        Pattern.compile("(-)|($decimals$separators$fractional)|($decimals$separators)|($decimals)")

    /**
     * Checks the whole text as it would look after the edit, not only the inserted characters.
     */
    override fun filter(
        source: CharSequence,  // new character from an input
        start: Int,  // beginning of source
        end: Int,  // end of source
        dest: Spanned,  // entered text from an input
        dstart: Int,  // start of dest
        dend: Int // end of dest
    ): CharSequence? {
        // Get the entered digits
        val textBefore = dest.toString().substring(0, dstart)
        // Get the input digits
        val input = source.subSequence(start, end).toString()

        // Get the digits after the replaced range
        val textAfter = dest.toString().substring(dend)
        // Check the regular expression pattern
        return if (pattern.matcher(textBefore + input + textAfter).matches()) {
            // Null keeps the edit as typed. An empty string drops the inserted text.
            null
        } else ""
    }
}
