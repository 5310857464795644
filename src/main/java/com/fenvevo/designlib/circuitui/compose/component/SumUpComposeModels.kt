package com.fenvevo.designlib.circuitui.compose.component

import com.fenvevo.designlib.circuitui.components.SumUpSelector
import com.google.android.material.tabs.TabLayout

/** Where a tooltip opens, relative to its anchor's end edge. */
enum class TooltipPosition { TOP_END, BOTTOM_END }

/** How the tabs share the tab row: centred at their own width, or filling it; [value] is TabLayout's gravity. */
enum class TabsGravity(val value: Int) { Center(TabLayout.GRAVITY_CENTER), Fill(TabLayout.GRAVITY_FILL) }

/** The items of the Compose selector. */
data class SumUpSelectorComposeModel(val items: List<SumUpSelector.Model>)
