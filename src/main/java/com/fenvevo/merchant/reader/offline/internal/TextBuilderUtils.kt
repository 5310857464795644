/*
 * Returns text copied through a StringBuilder presized to capacity.
 */
package com.fenvevo.merchant.reader.offline.internal

internal fun buildText(
    capacity: Int,
    text: String,
    valueName: String,
): String =
    StringBuilder(capacity)
        .append(text)
        .toString()
