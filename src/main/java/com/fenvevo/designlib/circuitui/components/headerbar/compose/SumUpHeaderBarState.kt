package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * The scroll state of a header bar: [heightOffset] runs from 0 (expanded) down to
 * [heightOffsetLimit] (collapsed); [contentOffset] is the scroll the content has consumed.
 */
@Stable
class SumUpHeaderBarState {
    var heightOffsetLimit by mutableFloatStateOf(-Float.MAX_VALUE)

    private var offset by mutableFloatStateOf(0f)

    /** Read within the current limit, so a bar collapsed before its limit is known stays collapsed. */
    var heightOffset: Float
        get() = offset.coerceIn(heightOffsetLimit, 0f)
        set(value) {
            offset = value.coerceIn(heightOffsetLimit, 0f)
        }

    var contentOffset by mutableFloatStateOf(0f)

    val collapsedFraction: Float
        get() = if (heightOffsetLimit != 0f) heightOffset / heightOffsetLimit else 0f

    fun collapse() {
        heightOffset = heightOffsetLimit
    }
}

@Composable
fun rememberSumUpHeaderBarState(): SumUpHeaderBarState = remember { SumUpHeaderBarState() }
