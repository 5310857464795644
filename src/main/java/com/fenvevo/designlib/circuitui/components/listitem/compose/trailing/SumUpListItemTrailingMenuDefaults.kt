/*
 * Constant dimensions for a list item's trailing menu icon, its ripple, and the menu's offset and
 * shadow elevation.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

internal object SumUpListItemTrailingMenuDefaults {
    val menuIconSize: Dp = 24.dp
    val menuIconRippleRadius: Dp = 16.dp
    val menuOffset: DpOffset = DpOffset(x = (-16).dp, y = (-6).dp)
    val menuShadowElevation: Dp = 6.dp
}
