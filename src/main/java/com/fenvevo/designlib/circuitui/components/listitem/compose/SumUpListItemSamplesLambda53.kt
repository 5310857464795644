/*
 * Renders the body text "Action #2". It takes no parameters and passes only the text.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText

@Composable
internal fun SumUpListItemSamplesLambda53() {
    SumUpBodyText(text = "Action #2")
}
