/*
 * Wraps the view-based SumUpRadioGroup component for Compose. The view is built once from the
 * hosting context, and the item list, divider flag and both callbacks are pushed into it through
 * setup. A preview shows three unselected items.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpRadioGroup
import com.fenvevo.designlib.circuitui.models.SumUpRadioItem

/**
 * onRadioButtonClicked may be null and is passed on as it is, while onCheckedChange is required
 * and has no default.
 */
@Composable
public fun SumUpRadioGroup(
    modifier: Modifier = Modifier,
    list: List<SumUpRadioItem> = listOf(),
    hideLastDivider: Boolean = false,
    onRadioButtonClicked: ((SumUpRadioItem) -> Unit)? = null,
    onCheckedChange: (SumUpRadioItem) -> Unit,
) {
    // update runs right after factory and again on recompositions that give it new values, so
    // setup can be called many times on the same view instance.
    AndroidView(
        factory = { SumUpRadioGroup(it) },
        modifier = modifier,
        update = {
            it.setup(
                items = list,
                hideLastDivider = hideLastDivider,
                onRadioButtonClicked = onRadioButtonClicked,
                onCheckedChange = onCheckedChange,
            )
        },
    )
}

@Preview
@Composable
private fun SimpleView() {
    SumUpRadioGroup(
        list = listOf(
            SumUpRadioItem(
                id = "1",
                title = "Title 1",
                description = "Description 1",
                selected = false,
            ),
            SumUpRadioItem(
                id = "2",
                title = "Title 2",
                description = "Description 2",
                selected = false,
            ),
            SumUpRadioItem(
                id = "3",
                title = "Title 3",
                description = "Description 3",
                selected = false,
            ),
        ),
        modifier = Modifier.fillMaxWidth(),
        onCheckedChange = {},
    )
}
