/*
 * Builds a sample list item, with SumUpListItemSamplesLambda55 as its trailing value menu and
 * SumUpListItemSamplesLambda56 as its label.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable

@Composable
internal fun SumUpListItemSamplesLambda57() {
    SumUpListItem(
        trailingContent = { SumUpListItemSamplesLambda55() },
        content = { SumUpListItemSamplesLambda56() },
    )
}
