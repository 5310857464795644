/*
 * Renders header bar titles as single-line headline text that is cut with an ellipsis, inside a
 * RowScope. There is one variant for the top row and one for the bottom row. The top-row title
 * records where its box was placed and how wide its parent is in remembered state. Its layout step
 * then uses these values to shift the text. Both variants fade through a graphics layer alpha and
 * can drop their accessibility semantics.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.utils.window.WindowWidthSize
import com.fenvevo.designlib.circuitui.utils.window.currentWindowSize

@Composable
internal fun RowScope.SumUpHeaderBarTopRowTitle(
    title: String,
    contentColor: Color,
    alpha: Float,
    textSize: SumUpTextSize.Headline,
    hideSemantics: Boolean = false,
) {
    val windowWidth = currentWindowSize().windowWidthSize
    // Written in onPlaced and read inside the child's layout lambda, so each new placement
    // triggers a relayout. On the first pass both values are zero, and the fit check below yields
    // an offset of 0.
    var boundsInParent by remember { mutableStateOf(Rect.Zero) }
    var headerBarWidthInPx by remember { mutableStateOf(0) }
    Box(
        modifier = Modifier
            .padding(vertical = CircuitUi.Spaces.kilo)
            .weight(1f)
            .wrapContentHeight()
            .onPlaced {
                // When the parent coordinates are null, the box's own right edge stands in for the
                // header bar width.
                boundsInParent = it.boundsInParent()
                headerBarWidthInPx =
                    it.parentLayoutCoordinates?.size?.width ?: boundsInParent.right.toInt()
            },
    ) {
        SumUpHeadlineText(
            text = title,
            size = textSize,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .wrapContentHeight()
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // On wider windows, center the title within the whole header bar
                    // as long as it still fits inside its own bounds.
                    val xOffset = if (windowWidth == WindowWidthSize.MEDIUM || windowWidth == WindowWidthSize.EXPANDED) {
                        // The offset centers the text across the full header bar, measured from
                        // the box's left edge. For example, with a header of 1000, text of 200 and
                        // a box at left 100 with width 600: (1000 - 200) / 2 - 100 = 300, so the
                        // text spans 400 to 600 in the header.
                        val defaultXOffset = ((headerBarWidthInPx - placeable.width) / 2 - boundsInParent.left).toInt()
                        // The comparison is strict: if the centered text would reach or pass the
                        // box's right edge (300 + 200 < 600 passes here), the text stays at 0.
                        if (defaultXOffset + placeable.width < boundsInParent.width) {
                            defaultXOffset
                        } else {
                            0
                        }
                    } else {
                        0
                    }

                    layout(placeable.width, placeable.height) {
                        placeable.place(xOffset, 0)
                    }
                }
                .graphicsLayer(alpha = alpha)
                .then(
                    if (hideSemantics) {
                        // An empty block clears the semantics of this node and its children, so
                        // accessibility services skip this title.
                        Modifier.clearAndSetSemantics { }
                    } else {
                        Modifier
                    },
                ),
            color = contentColor,
        )
    }
}

@Composable
internal fun RowScope.SumUpHeaderBarBottomRowTitle(
    title: String,
    contentColor: Color,
    alpha: Float,
    textAlign: TextAlign,
    hideSemantics: Boolean = false,
) {
    // Unlike the top row, the bottom row has no offset logic. Its size and padding come from the
    // defaults, the caller picks the alignment, and weight 1f lets it fill the rest of the row.
    SumUpHeadlineText(
        text = title,
        size = SumUpHeaderBarDefaults.bottomRowTitleTextSize,
        textAlign = textAlign,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier
            .padding(SumUpHeaderBarDefaults.bottomRowTitlePaddingValues)
            .weight(1f)
            .graphicsLayer(alpha = alpha)
            .then(
                if (hideSemantics) {
                    Modifier.clearAndSetSemantics { }
                } else {
                    Modifier
                },
            ),
        color = contentColor,
    )
}
