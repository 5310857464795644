/*
 * Supplies the two DropdownMenuItem entries of a dropdown menu inside the menu's column. The
 * caller passes in the shared open or closed state.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText

@Composable
internal fun ColumnScope.SumUpListItemSamplesLambda54(dropDownMenuState: MutableState<Boolean>) {
    // Closes the menu when the first action is picked
    val onDismiss = remember(dropDownMenuState) { { dropDownMenuState.value = false } }

    // Picking "Action #1" writes false into the caller's state through the remembered lambda. That
    // lambda is reused until a different state object is passed in.
    DropdownMenuItem(
        text = {
            SumUpBodyText(text = "Action #1")
        },
        onClick = onDismiss,
    )
    // Picking "Action #2" runs an empty lambda, so the state passed in is left unchanged.
    DropdownMenuItem(
        text = {
            SumUpBodyText(text = "Action #2")
        },
        onClick = {},
    )
}
