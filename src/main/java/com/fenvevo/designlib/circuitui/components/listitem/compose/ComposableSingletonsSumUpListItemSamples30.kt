/*
 * Holds one reusable trailing-slot lambda that shows the fixed text "Value" with "Details" beneath
 * it and a visible chevron.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpListItemTrailingValueDetailsChevron
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpTrailingScope

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples30 {
    /**
     * The SumUpTrailingScope receiver means this lambda can only be passed where a list item's
     * trailing slot is expected.
     */
    var `lambda-1`: @Composable (SumUpTrailingScope.() -> Unit) =
        @Composable {
            SumUpListItemTrailingValueDetailsChevron(
                label = "Value",
                details = "Details",
                showChevron = true,
            )
        }
}
