/*
 * Enumerates four tooltip positions: top, bottom, start and end.
 */
package com.fenvevo.designlib.circuitui.compose.component

public enum class SumUpRichTooltipPosition {
    Top,
    Bottom,
    Start,
    End,
}
