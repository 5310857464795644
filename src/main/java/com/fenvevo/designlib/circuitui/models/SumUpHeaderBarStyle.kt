/*
 * Ties each header bar style to the integer used when reading an attrs enum, plus the navigation
 * icon and the string describing it for accessibility.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import com.fenvevo.designlib.circuitui.R

enum class SumUpHeaderBarStyle(
    @IntegerRes internal val attributeValue: Int, // to parse from attrs enum
    @DrawableRes internal val navigationIcon: Int,
    @StringRes internal val navigationContentDescription: Int,
) {
    Navigational(
        0,
        R.drawable.sumup_ic_arrow_left_24,
        R.string.circuit_navigationHeader_backButton_title
    ),
    Closable(
        1,
        R.drawable.sumup_ic_close_24,
        R.string.circuit_navigationHeader_cancelButton_title
    ),
    /**
     * Shows a home icon but reuses the same description string as Navigational.
     */
    BackToHome(
        2,
        R.drawable.sumup_ic_home_24,
        R.string.circuit_navigationHeader_backButton_title
    )
}
