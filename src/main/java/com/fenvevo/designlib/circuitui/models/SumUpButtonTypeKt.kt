/*
 * Maps 0, 1 and 2 to primary, secondary and tertiary; any other index falls back to primary.
 */
package com.fenvevo.designlib.circuitui.models

fun getButtonTypeFromIndex(index: Int) = when (index) {
    0 -> SumUpButtonType.PRIMARY
    1 -> SumUpButtonType.SECONDARY
    2 -> SumUpButtonType.TERTIARY
    else -> SumUpButtonType.PRIMARY
}
