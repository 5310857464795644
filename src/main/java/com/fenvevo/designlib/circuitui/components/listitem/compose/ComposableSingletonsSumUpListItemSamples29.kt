/*
 * Holds one reusable leading-slot lambda that draws a checked list item checkbox. Its change
 * callback is empty and the status is fixed at true, so tapping it never unchecks it.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpLeadingScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpListItemLeadingCheckbox

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples29 {
    var `lambda-1`: @Composable (SumUpLeadingScope.() -> Unit) =
        @Composable { SumUpListItemLeadingCheckbox(status = true, onCheckedChange = {}) }
}
