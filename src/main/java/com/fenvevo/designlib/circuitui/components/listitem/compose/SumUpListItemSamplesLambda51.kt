/*
 * Builds a sample list item, with its trailing slot from SumUpListItemSamplesLambda49 and its
 * content from SumUpListItemSamplesLambda50.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable

@Composable
internal fun SumUpListItemSamplesLambda51() {
    SumUpListItem(
        trailingContent = { SumUpListItemSamplesLambda49() },
        content = { SumUpListItemSamplesLambda50() },
    )
}
