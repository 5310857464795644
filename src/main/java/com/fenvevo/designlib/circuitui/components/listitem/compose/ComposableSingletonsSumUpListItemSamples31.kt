/*
 * Holds one reusable content-slot lambda that shows a fixed label and value pair inside a list
 * item.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentPair

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples31 {
    /**
     * The SumUpContentScope receiver limits this lambda to a list item's main content slot.
     */
    var `lambda-1`: @Composable (SumUpContentScope.() -> Unit) =
        @Composable { SumUpListItemContentPair(label = "Label", value = "Value") }
}
