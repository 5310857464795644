package com.fenvevo.designlib.circuitui.compose.component

import com.fenvevo.designlib.circuitui.components.SumUpSelector

/** Where a tooltip opens, relative to its anchor's end edge. */
enum class TooltipPosition { TOP_END, BOTTOM_END }

/** How the tabs share the tab row: centred at their own width, or filling it. */
enum class TabsGravity { Center, Fill }

/** The items of the Compose selector. */
data class SumUpSelectorComposeModel(val items: List<SumUpSelector.Model>)
