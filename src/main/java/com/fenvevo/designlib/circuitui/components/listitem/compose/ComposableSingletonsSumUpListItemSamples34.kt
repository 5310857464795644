/*
 * Holds one reusable lambda that composes a full list item with its leading, trailing and content
 * slots taken from ComposableSingletonsSumUpListItemSamples.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples34 {
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            SumUpListItem(
                leadingContent = ComposableSingletonsSumUpListItemSamples.`lambda-1`,
                trailingContent = ComposableSingletonsSumUpListItemSamples.`lambda-2`,
                content = ComposableSingletonsSumUpListItemSamples.`lambda-3`,
            )
        }
}
