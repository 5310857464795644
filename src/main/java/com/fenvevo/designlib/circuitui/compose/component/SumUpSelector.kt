/*
 * Embeds the view-based SumUpSelector in Compose and pushes the type, wrap flag, items and
 * selection callback onto the view. A one-item, default-state sample model is used by the preview.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpSelector

/**
 * Sample model used only by the preview below.
 */
private val model = SumUpSelectorComposeModel(
    items = listOf(
        SumUpSelector.Model(
            text = "Item 1",
            state = SumUpSelector.State.Default,
        ),
    ),
)

@Composable
public fun SumUpSelector(
    model: SumUpSelectorComposeModel,
    onSelectionChanged: (List<Int>) -> Unit,
    modifier: Modifier = Modifier,
    type: SumUpSelector.Type = SumUpSelector.Type.SINGLE_SELECT,
    wrapContentHorizontally: Boolean = false,
) {
    // The update lambda is remembered on all four inputs, so the setters run again only when one
    // of them changes, not on every recomposition.
    AndroidView(
        factory = { SumUpSelector(it) },
        modifier = modifier,
        update = remember(type, wrapContentHorizontally, model, onSelectionChanged) {
            {
                it.type = type
                it.wrapContentHorizontally = wrapContentHorizontally
                it.setItems(model.items)
                it.onSelectionChanged = onSelectionChanged
            }
        },
    )
}

@Preview
@Composable
private fun SumUpSelectorListPreview() {
    SumUpSelector(
        model = model,
        onSelectionChanged = {},
    )
}
