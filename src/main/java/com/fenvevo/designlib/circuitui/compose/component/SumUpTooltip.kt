/*
 * Shows a tap-toggled text bubble beside caller-supplied anchor content. SumUpTooltip keeps one
 * remembered visibility flag and passes the anchor a callback that flips it. When the flag is on,
 * the bubble is drawn either inside a Popup aligned from the position, or inline for previews and
 * tests. addTooltip chooses the top or bottom layout, each stacking an arrow icon and the styled
 * text in an end-aligned column. Taps on the arrow or the text flip the same flag, so the bubble
 * can close itself.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup

import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.compose.R

@Composable
public fun SumUpTooltip(
    text: String,
    position: TooltipPosition,
    modifier: Modifier = Modifier,
    isVisible: Boolean = false,
    width: Dp = 240.dp,
    yOffset: Dp = 26.dp,
    arrowXOffset: Dp = 10.dp,
    /**
     * Instead of using `Popup`, this tooltip renders in regular composable UI when both
     * [isVisible] and [isPreviewOrTest] are true.
     */
    isPreviewOrTest: Boolean = false,
    anchor: @Composable BoxScope.(onClick: () -> Unit) -> Unit,
) {
    // isVisible only seeds the state on first composition, because remember has no key and so
    // ignores later changes to the parameter.
    val showTooltip = remember { mutableStateOf(isVisible) }
    // The alignment is reversed from the position: TOP_END uses BottomEnd and BOTTOM_END uses
    // TopEnd. This value is only read by the Popup branch.
    var popupAlignment: Alignment =
        when (position) {
            TooltipPosition.TOP_END -> Alignment.BottomEnd
            TooltipPosition.BOTTOM_END -> Alignment.TopEnd
        }
    Box(modifier = modifier) {
        // The anchor gets a toggle rather than a setter, so tapping it while the bubble is open
        // closes it.
        anchor { showTooltip.value = !showTooltip.value }
        // This check and the one below are split on isPreviewOrTest, so for any call the bubble is
        // drawn in at most one place.
        if (showTooltip.value && !isPreviewOrTest) {
            // onDismissRequest flips the flag rather than setting it to false. It only fires while
            // the popup is shown, so the flag goes from true to false.
            Popup(
                alignment = popupAlignment,
                onDismissRequest = { showTooltip.value = !showTooltip.value },
            ) {
                addTooltip(position, width, text, yOffset, arrowXOffset, showTooltip)
            }
        }
    }
    // The inline bubble is emitted after the Box in the caller's layout rather than inside it, so
    // popupAlignment does not place it.
    if (showTooltip.value && isPreviewOrTest) {
        addTooltip(position, width, text, yOffset, arrowXOffset, showTooltip)
    }
}

@Composable
private fun addTooltip(
    position: TooltipPosition,
    width: Dp,
    text: String,
    yOffset: Dp,
    arrowXOffset: Dp,
    showTooltip: MutableState<Boolean>,
) {
    // Both branches get the same width and a callback that writes the shared state, so a tap
    // anywhere on the bubble hides it.
    when (position) {
        TooltipPosition.TOP_END ->
            TopEndTooltip(
                modifier = Modifier.width(width),
                text = text,
                yOffset = yOffset,
                arrowXOffset = arrowXOffset,
                onClick = { showTooltip.value = !showTooltip.value },
            )
        TooltipPosition.BOTTOM_END ->
            BottomEndTooltip(
                modifier = Modifier.width(width),
                text = text,
                yOffset = yOffset,
                arrowXOffset = arrowXOffset,
                onClick = { showTooltip.value = !showTooltip.value },
            )
    }
}

@Composable
private fun BottomEndTooltip(
    modifier: Modifier = Modifier,
    text: String,
    yOffset: Dp,
    arrowXOffset: Dp,
    onClick: () -> Unit = {},
) {
    // The top padding of yOffset leaves a gap above the bubble, 26dp with the defaults. The arrow
    // comes before the text and is inset arrowXOffset (10dp by default) from the end edge.
    Column(modifier = modifier.padding(top = yOffset), horizontalAlignment = Alignment.End) {
        Icon(
            painter = painterResource(id = R.drawable.sumup_tooltip_arrow),
            contentDescription = null,
            modifier =
                Modifier.padding(end = arrowXOffset)
                    .rotate(180f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onClick() },
                    ),
        )
        TooltipText(
            modifier =
                Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                ),
            text = text,
        )
    }
}

@Composable
private fun TopEndTooltip(
    modifier: Modifier = Modifier,
    text: String,
    yOffset: Dp,
    arrowXOffset: Dp,
    onClick: () -> Unit = {},
) {
    // This is the mirror of BottomEndTooltip: the text comes first, the arrow is not rotated, and
    // yOffset becomes bottom padding under the arrow.
    Column(modifier = modifier.padding(bottom = yOffset), horizontalAlignment = Alignment.End) {
        TooltipText(
            modifier =
                Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                ),
            text = text,
        )
        Icon(
            painter = painterResource(id = R.drawable.sumup_tooltip_arrow),
            contentDescription = null,
            modifier =
                Modifier.padding(end = arrowXOffset).clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                ),
        )
    }
}

@Composable
private fun TooltipText(modifier: Modifier = Modifier, text: String) {
    // The background comes before the padding in the chain, so the 12dp inset falls inside the
    // coloured shape. Swapping the two would put the gap outside the shape.
    SumUpBodyText(
        text,
        modifier = modifier
            .background(
                color = CircuitUi.Colors.Backgrounds.strong,
                shape = CircuitUi.Shapes.small,
            )
            .padding(12.dp),
        color = CircuitUi.Colors.Foregrounds.onStrong,
        size = SumUpTextSize.Body.S,
    )
}

@Preview(showBackground = true)
@Composable
private fun SumUpTooltipTopEndPreview() {
    // With isVisible and isPreviewOrTest both true, the bubble renders inline without a tap, above
    // the centred anchor label.
    SumUpTooltip(
        text = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc vulputate mauris",
        position = TooltipPosition.TOP_END,
        isVisible = true,
        isPreviewOrTest = true,
        anchor = {
            Box(modifier = Modifier.fillMaxSize(fraction = 1f), contentAlignment = Alignment.Center)
            { SumUpBodyText(text = "SumUpTooltip") }
        },
    )
}

@Preview(showBackground = true)
@Composable
private fun SumUpTooltipBottomEndPreview() {
    // This is the same setup as the TOP_END preview, so the BOTTOM_END layout with its rotated
    // arrow renders inline.
    SumUpTooltip(
        text = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc vulputate mauris",
        position = TooltipPosition.BOTTOM_END,
        isVisible = true,
        isPreviewOrTest = true,
        anchor = {
            Box(modifier = Modifier.fillMaxSize(fraction = 1f), contentAlignment = Alignment.Center)
            { SumUpBodyText(text = "SumUpTooltip") }
        },
    )
}
