/*
 * Places the text "Value" and a menu icon in a list item's trailing slot. The menu holds the two
 * actions from SumUpListItemSamplesLambda54.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpListItemTrailingValueMenu
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpTrailingScope

@Composable
internal fun SumUpTrailingScope.SumUpListItemSamplesLambda55() {
    // The menu lambda passes the MutableState it receives on to SumUpListItemSamplesLambda54.
    SumUpListItemTrailingValueMenu(
        text = "Value",
        menuIconContentDescription = "More actions",
        modifier = Modifier,
        menuContent = { dropDownMenuState -> SumUpListItemSamplesLambda54(dropDownMenuState) },
    )
}
