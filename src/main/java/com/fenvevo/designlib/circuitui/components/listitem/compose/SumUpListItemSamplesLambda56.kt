/*
 * Fills a list item's content slot with the text "Label". SumUpListItemSamplesLambda57 pairs it
 * with a trailing value menu.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel

@Composable
internal fun SumUpContentScope.SumUpListItemSamplesLambda56() {
    SumUpListItemContentLabel(label = "Label")
}
