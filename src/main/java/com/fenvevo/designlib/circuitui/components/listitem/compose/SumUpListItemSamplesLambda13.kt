/*
 * Fills a list item's content slot with one label whose text is long enough to test wrapping
 * beyond a single line.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel

@Composable
internal fun SumUpContentScope.SumUpListItemSamplesLambda13() {
    SumUpListItemContentLabel(label = "Label that is very long for testing purposes it should go on a new line")
}
