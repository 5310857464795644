/*
 * Renders the body text "Action #1", the same call as SumUpListItemSamplesLambda52.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText

@Composable
internal fun SumUpListItemSamplesLambda58() {
    SumUpBodyText(text = "Action #1")
}
