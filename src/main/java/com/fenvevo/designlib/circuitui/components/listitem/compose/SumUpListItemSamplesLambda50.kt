/*
 * Fills a list item's content slot with the short text "Label". The SumUpContentScope receiver
 * means it can only be called inside such a scope.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel

@Composable
internal fun SumUpContentScope.SumUpListItemSamplesLambda50() {
    SumUpListItemContentLabel(label = "Label")
}
