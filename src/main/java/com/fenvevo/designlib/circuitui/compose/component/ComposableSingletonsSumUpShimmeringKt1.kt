/*
 * Draws a placeholder list row with a 48dp square beside two stacked bars, 128 by 16 dp and 96 by
 * 12 dp. Each piece is clipped to the small theme shape and filled with the subtle border colour.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * Typed as a ColumnScope extension so it can be passed straight into a content slot that runs in
 * ColumnScope, such as a material3 card.
 */
internal val ComposableSingletonsSumUpShimmeringKt1: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically

    ) {
        // The Row's CenterVertically alignment centres the 32dp text column (16 + 4 + 12) against
        // this 48dp square, leaving 8dp above and below it.
        Box(modifier = Modifier
            .size(48.dp)
            .clip(CircuitUi.Shapes.small)
            .background(CircuitUi.Colors.Borders.subtle))
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The wider, taller bar comes first, with the narrower one below it, and
            // Alignment.Start keeps both flush left.
            Box(modifier = Modifier
                .width(128.dp)
                .height(16.dp)
                .clip(CircuitUi.Shapes.small)
                .background(CircuitUi.Colors.Borders.subtle))
            Box(modifier = Modifier
                .width(96.dp)
                .height(12.dp)
                .clip(CircuitUi.Shapes.small)
                .background(CircuitUi.Colors.Borders.subtle))
        }
    }
}
