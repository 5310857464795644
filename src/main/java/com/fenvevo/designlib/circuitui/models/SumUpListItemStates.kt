/*
 * Defines two list item states, each matched to the integer read from an attrs enum.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.IntegerRes

enum class SumUpListItemStates(
    @IntegerRes internal val attributeValue: Int // to parse from attrs enum
) {
    Default(
        attributeValue = 0
    ),

    Selected(
        attributeValue = 1
    );

    companion object {
        /**
         * Only 1 maps to Selected; every other index, including unknown ones, gives Default.
         */
        fun getStateFromIndex(index: Int) = when (index) {
            1 -> Selected
            else -> Default
        }
    }
}
