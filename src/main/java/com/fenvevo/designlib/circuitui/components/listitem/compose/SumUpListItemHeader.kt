package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset

import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize

/**
 * Creates a convenience list-section header from the provided text,
 * aligning it to the left side with some paddings.
 *
 * # Usage
 * Display a large list-section header that is truncated on overflow:
 * @sample com.fenvevo.designlib.circuitui.compose.sample.CircuitUISamples.ListItemHeaderM
 *
 * Display a small list-section header that is truncated on overflow:
 * @sample com.fenvevo.designlib.circuitui.compose.sample.CircuitUISamples.ListItemHeaderS
 *
 * @param text The text to be displayed in the header
 * @param modifier Modifier to be applied to the layout
 * @param size When SumUpListItemHeaderSize.M, the text will be displayed in headline style.
 * When SumUpListItemHeaderSize.S, the text will be displayed in body style.
 */
@Composable
public fun SumUpListItemHeader(
    @Suppress("ComposeParameterNaming") text: String,
    modifier: Modifier = Modifier,
    size: SumUpListItemHeaderSize = SumUpListItemHeaderSize.M,
) {
    // Uses the same padding as the label variant, so headers with and without a label start at the
    // same horizontal position.
    SumUpListItemHeaderText(
        text = text,
        modifier = modifier.fillMaxWidth()
            .padding(
                start = CircuitUi.Spaces.mega,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.byte,
            ),
        size = size,
    )
}

/**
 * Creates a convenience list-section header from the provided texts,
 * aligning the primary text to the left side and the label text to the right side
 * taking up the most space horizontally.
 *
 * # Usage
 * Display a large list-section header with label that is truncated on overflow:
 * @sample com.fenvevo.designlib.circuitui.compose.sample.CircuitUISamples.ListItemHeaderM
 *
 * Display a small list-section header with label that is truncated on overflow:
 * @sample com.fenvevo.designlib.circuitui.compose.sample.CircuitUISamples.ListItemHeaderS
 *
 * @param label The small label to be displayed in the header
 * @param text The text to be displayed in the header
 * @param modifier Modifier to be applied to the layout
 * @param size When SumUpListItemHeaderSize.M, the text will be displayed in headline style.
 * When SumUpListItemHeaderSize.S, the text will be displayed in body style.
 * @param labelColor The color to be applied to label
 * @param labelDecoration The decoration to be applied to label
 */
@Composable
public fun SumUpListItemHeader(
    @Suppress("ComposeParameterNaming") label: String,
    @Suppress("ComposeParameterNaming") text: String,
    modifier: Modifier = Modifier,
    size: SumUpListItemHeaderSize = SumUpListItemHeaderSize.M,
    labelColor: Color = CircuitUi.Colors.Foregrounds.normal,
    labelDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
) {
    // Bottom alignment lines up the headline-sized text and the smaller label along their lower
    // edges rather than their centres.
    Row(
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier.fillMaxWidth()
            .padding(
                start = CircuitUi.Spaces.mega,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.byte,
            ),
    ) {
        // With fill = true the header text takes all leftover width, which pushes the label to the
        // end of the row. The label is measured first at full width, so only the header text gets
        // truncated.
        SumUpListItemHeaderText(
            text = text,
            modifier = Modifier.weight(1f, true),
            size = size,
        )

        // Keeps at least this gap between the header text and the label when the header text is
        // truncated.
        Spacer(Modifier.width(CircuitUi.Spaces.byte))

        SumUpBodyText(
            text = label,
            size = SumUpTextSize.Body.S,
            color = labelColor,
            decoration = labelDecoration,
        )
    }
}

/**
 * Creates a convenience list-section header from the provided texts,
 * aligning the primary text to the left side and the link to the right side
 * taking up the most space horizontally.
 *
 * # Usage
 * Display a large list-section header with link that is truncated on overflow:
 * @sample com.fenvevo.designlib.circuitui.compose.sample.CircuitUISamples.ListItemHeaderLinkM
 *
 * Display a small list-section header with link that is truncated on overflow:
 * @sample com.fenvevo.designlib.circuitui.compose.sample.CircuitUISamples.ListItemHeaderLinkS
 *
 * @param link The clickable link to be displayed in the header
 * @param onLinkClick Callback to be called when the link is clicked
 * @param text The text to be displayed in the header
 * @param modifier Modifier to be applied to the layout
 * @param linkEnabled The config to enable and disable the clickable link
 * @param onLinkClickLabel Accessibility label for the link click action
 * @param size When SumUpListItemHeaderSize.M, the text will be displayed in headline style.
 * When SumUpListItemHeaderSize.S, the text will be displayed in body style.
 */
@Composable
public fun SumUpListItemHeader(
    @Suppress("ComposeParameterNaming") link: String,
    onLinkClick: () -> Unit,
    @Suppress("ComposeParameterNaming") text: String,
    modifier: Modifier = Modifier,
    linkEnabled: Boolean = true,
    onLinkClickLabel: String? = null,
    size: SumUpListItemHeaderSize = SumUpListItemHeaderSize.M,
) {
    Row(
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier.fillMaxWidth(),
    ) {
        // Replaces the start padding that the other variants set on the row. End padding is part
        // of the link instead.
        Spacer(Modifier.width(CircuitUi.Spaces.mega))

        // Weighted children are measured after the link, so the link keeps its full width. The
        // header text takes whatever remains and ellipsizes first.
        SumUpListItemHeaderText(
            text = text,
            modifier = Modifier
                .weight(1f, true)
                .padding(bottom = CircuitUi.Spaces.byte),
            size = size,
        )

        // One interaction source is shared by clickable and the three collectors, so the colour
        // and offset follow the link's own press, focus and hover states.
        val linkInteractionSource = remember { MutableInteractionSource() }
        val linkIsPressed by linkInteractionSource.collectIsPressedAsState()
        val linkIsFocused by linkInteractionSource.collectIsFocusedAsState()
        val linkIsHovered by linkInteractionSource.collectIsHoveredAsState()
        val linkColor by animateColorAsState(
            targetValue = SumUpListItemHeaderLinkDefaults.textColorState(
                enabled = linkEnabled,
                pressed = linkIsPressed,
                focused = linkIsFocused,
                hovered = linkIsHovered,
            ).value,
            animationSpec = tween<Color>(durationMillis = 100),
            label = "pressListItemHeaderLinkColorAnimation",
        )
        // Vertical shift of the link in pixels while it is pressed
        val linkOffset by animateIntAsState(
            targetValue = if (linkIsPressed) 4 else 0,
            animationSpec = tween<Int>(durationMillis = 100),
            label = "pressListItemHeaderLinkVerticalOffset",
        )
        // Start, end and bottom spacing sits inside the clickable area, so the touch target
        // reaches the row's end and bottom edges. The row itself therefore has no padding: the
        // leading Spacer and the header text's own bottom padding stand in for it.
        val linkModifier = Modifier.clickable(
            interactionSource = linkInteractionSource,
            indication = null,
            enabled = linkEnabled,
            onClickLabel = onLinkClickLabel,
            role = Role.Button,
            onClick = onLinkClick,
        )
            .padding(
                start = CircuitUi.Spaces.byte,
                top = CircuitUi.Spaces.bit,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.byte,
            )
            .offset {
                // Offset comes after clickable and padding, so only the drawn text moves. The hit
                // area and the measured size stay the same, and neighbours never shift while the
                // link is pressed. The lambda form reads linkOffset during placement, so each
                // animation frame avoids recomposition.
                IntOffset(x = 0, y = linkOffset)
            }

        SumUpBodyText(
            text = link,
            size = SumUpTextSize.Body.S,
            color = linkColor,
            decoration = SumUpTextDecoration.Underline,
            modifier = linkModifier,
        )
    }
}

/**
 * Every variant renders its main text here, so truncation to one line with an ellipsis is the same
 * everywhere.
 */
@Composable
private fun SumUpListItemHeaderText(
    @Suppress("ComposeParameterNaming") text: String,
    modifier: Modifier = Modifier,
    size: SumUpListItemHeaderSize = SumUpListItemHeaderSize.M,
) {
    // Only M selects the headline style. Every other size falls through to small body text.
    if (size == SumUpListItemHeaderSize.M) {
        SumUpHeadlineText(
            text = text,
            color = CircuitUi.Colors.Foregrounds.normal,
            size = SumUpTextSize.Headline.S,
            modifier = modifier,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    } else {
        SumUpBodyText(
            text = text,
            size = SumUpTextSize.Body.S,
            color = CircuitUi.Colors.Foregrounds.normal,
            modifier = modifier,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Preview("Compact Header List Item Preview, style M")
@Composable
private fun SumUpListItemHeaderMPreview() {
    OneDesignLanguageTheme {
        SumUpListItemHeader(text = "Header")
    }
}

@Preview("Compact Header List Item Preview, style S")
@Composable
private fun SumUpListItemHeaderSPreview() {
    OneDesignLanguageTheme {
        SumUpListItemHeader(text = "Header", size = SumUpListItemHeaderSize.S)
    }
}

@Preview("Header List Item Preview with Label")
@Composable
private fun SumUpListItemHeaderLabelPreview() {
    OneDesignLanguageTheme {
        SumUpListItemHeader(label = "Right label", text = "Header")
    }
}

@Preview("Header List Item Preview with Link")
@Composable
private fun SumUpListItemHeaderLinkPreview() {
    OneDesignLanguageTheme {
        SumUpListItemHeader(link = "Link", onLinkClick = {}, text = "Header")
    }
}
