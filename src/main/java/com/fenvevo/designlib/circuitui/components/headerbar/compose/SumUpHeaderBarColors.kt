package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarButtonColors

/**
 * The colors of a header bar: [largeContainerColor] while expanded, [containerColor] once
 * collapsed, and the colors of its content and buttons.
 */
@Immutable
class SumUpHeaderBarColors(
    val containerColor: Color,
    val largeContainerColor: Color,
    val contentColor: Color,
    val buttonColors: SumUpHeaderBarButtonColors,
) {
    /** The container color at the given collapsed fraction (0 expanded, 1 collapsed). */
    fun containerColor(transition: Float): Color = lerp(
        largeContainerColor,
        containerColor,
        SumUpHeaderBarDefaults.headerBarContainerColorEasing.transform(transition),
    )
}
