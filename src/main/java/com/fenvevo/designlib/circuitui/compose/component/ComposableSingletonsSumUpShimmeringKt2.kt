/*
 * Wraps the placeholder row in an outlined card that is clipped to the medium theme shape and then
 * given the shimmer modifier, using the brush returned by shimmerBrush().
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

internal val ComposableSingletonsSumUpShimmeringKt2: @Composable (() -> Unit) = {
    val shimmerBrush = shimmerBrush()
    OutlinedCard(
        modifier = Modifier
            .clip(CircuitUi.Shapes.medium)
            .shimmer(shimmerBrush),
        content = ComposableSingletonsSumUpShimmeringKt1,
    )
}
