/*
 * Holds one reusable lambda that composes a complete list item from slot lambdas stored on
 * ComposableSingletonsSumUpListItemSamples.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples37 {
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            SumUpListItem(
                leadingContent = ComposableSingletonsSumUpListItemSamples.`lambda-39`,
                trailingContent = ComposableSingletonsSumUpListItemSamples.`lambda-40`,
                content = ComposableSingletonsSumUpListItemSamples.`lambda-41`,
            )
        }
}
