/*
 * Holds one reusable lambda that composes a full list item from three slot lambdas kept on
 * ComposableSingletonsSumUpListItemSamples.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples32 {
    var `lambda-1`: @Composable () -> Unit =
        @Composable {
            SumUpListItem(
                leadingContent = ComposableSingletonsSumUpListItemSamples.`lambda-35`,
                trailingContent = ComposableSingletonsSumUpListItemSamples.`lambda-36`,
                content = ComposableSingletonsSumUpListItemSamples.`lambda-37`,
            )
        }
}
