/*
 * Masks the middle of a string, keeping showFirst leading and showLast trailing characters;
 * negative, oversized or overlapping counts return the string unchanged.
 */
package com.fenvevo.core.validatorsformatters.text

fun String.mask(showFirst: Int, showLast: Int, maskChar: Char): String {
    if (showFirst < 0) return this
    if (showLast < 0) return this
    if (showFirst > length) return this
    if (showLast > length) return this
    if (showFirst + showLast > length) return this

    val builder = StringBuilder()
    builder.append(this, 0, showFirst)
    // E.g. "1234567".mask(2, 2, '*') gives "12***67".
    for (i in showFirst until length - showLast) {
        builder.append(maskChar)
    }
    builder.append(this, length - showLast, length)
    return builder.toString()
}
