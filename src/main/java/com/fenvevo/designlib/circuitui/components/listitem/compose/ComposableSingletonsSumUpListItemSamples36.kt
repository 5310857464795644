/*
 * Holds one reusable content-slot lambda that shows a fixed label with a details line beneath it.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabelDetails

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples36 {
    var `lambda-1`: @Composable (SumUpContentScope.() -> Unit) =
        @Composable { SumUpListItemContentLabelDetails(label = "Label", details = "Details") }
}
