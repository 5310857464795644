/*
 * Holds one reusable leading-slot lambda that draws a selected list item radio button.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpLeadingScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpListItemLeadingRadioButton

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsSumUpListItemSamples33 {
    var `lambda-1`: @Composable (SumUpLeadingScope.() -> Unit) =
        @Composable { SumUpListItemLeadingRadioButton(status = true, onClick = {}) }
}
