/*
 * Holds one reusable trailing-slot lambda showing "Value" over "Details" with the chevron shown.
 * Its content is identical to the trailing lambda in ComposableSingletonsSumUpListItemSamples30.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpListItemTrailingValueDetailsChevron
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpTrailingScope

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples35 {
    /**
     * A SumUpTrailingScope receiver restricts where this lambda can be passed to a list item's
     * trailing slot.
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
