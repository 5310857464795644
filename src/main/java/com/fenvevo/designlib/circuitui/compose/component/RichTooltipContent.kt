/*
 * Draws a rich tooltip's popup as a surface holding the caller's content, plus a small triangular
 * caret on the side that faces the anchor. TooltipPopupContent reads the resolved position and the
 * last anchor bounds, popup offset and popup size from the position provider. It passes them to
 * calculateCaretOffset to find where along the popup edge the caret should sit, then places the
 * surface and the CaretTriangle in a Column or Row. TooltipBody is a ready-made inner layout with
 * an optional icon and title, body text, an optional bottom slot and an optional close icon.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize

/**
 * Caret length along the popup edge; CaretHeight is its depth away from the edge, and
 * CaretTriangle swaps the two for sideways carets.
 */
public val CaretWidth: Dp = CircuitUi.Spaces.mega

public val CaretHeight: Dp = CircuitUi.Spaces.byte

/**
 * calculateCaretOffset keeps the caret at least this far from either end of the popup edge it sits
 * on.
 */
private val CaretCornerMargin: Dp = CircuitUi.Spaces.kilo

public val TooltipAnchorSpacing: Dp = CircuitUi.Spaces.bit

public val TooltipScreenMargin: Dp = CircuitUi.Spaces.mega

private val TooltipMinHeight: Dp = CircuitUi.Spaces.giga

private val TooltipMinWidth: Dp = CircuitUi.Spaces.peta

/**
 * Together with the minimums below, this bounds the Surface through sizeConstraints, so a short
 * body still gets the minimum width and height.
 */
private val TooltipMaxWidth: Dp = 320.dp
private val TooltipShadowElevation: Dp = 3.dp

/**
 * Built once at file level and applied to the surface for every position.
 */
private val sizeConstraints: Modifier =
    Modifier.sizeIn(
        minWidth = TooltipMinWidth,
        minHeight = TooltipMinHeight,
        maxWidth = TooltipMaxWidth,
    )

@Composable
internal fun TooltipPopupContent(
    positionProvider: RichTooltipPositionProvider,
    density: Density,
    content: @Composable () -> Unit,
) {
    val resolvedPosition = positionProvider.resolvedPosition
    val containerColor = CircuitUi.Colors.Backgrounds.strong
    val shape: Shape = CircuitUi.Shapes.medium

    val isInPreview = LocalInspectionMode.current

    // Converted to pixels because the provider's bounds, offset and size are integer pixel values.
    val caretWidthPx = with(density) { CaretWidth.toPx() }

    val caretOffset =
        calculateCaretOffset(
            position = resolvedPosition,
            anchorBounds = positionProvider.lastAnchorBounds,
            popupOffset = positionProvider.lastPopupOffset,
            popupSize = positionProvider.lastPopupSize,
            caretSizePx = caretWidthPx,
            density = density,
        )

    // Outside preview the caret must start at the popup's left edge, because the computed
    // offset is measured from the popup's left or top.
    val hAlign =
        if (isInPreview) {
            Alignment.CenterHorizontally
        } else {
            AbsoluteAlignment.Left
        }
    val vAlign =
        if (isInPreview) {
            Alignment.CenterVertically
        } else {
            Alignment.Top
        }

    // In inspection mode the computed offset is dropped and the centered alignments above place
    // the caret instead.
    val effectiveCaretOffset = if (isInPreview) 0f else caretOffset

    // Child order decides the caret's side, so Top puts the caret after the surface pointing down,
    // and Bottom puts it before the surface pointing up; any position not listed renders nothing.
    when (resolvedPosition) {
        SumUpRichTooltipPosition.Top -> {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = hAlign,
            ) {
                TooltipSurface(shape, containerColor, content)
                CaretTriangle(
                    direction = CaretDirection.Down,
                    color = containerColor,
                    offsetX = effectiveCaretOffset,
                    offsetY = 0f,
                )
            }
        }
        SumUpRichTooltipPosition.Bottom -> {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = hAlign,
            ) {
                CaretTriangle(
                    direction = CaretDirection.Up,
                    color = containerColor,
                    offsetX = effectiveCaretOffset,
                    offsetY = 0f,
                )
                TooltipSurface(shape, containerColor, content)
            }
        }
        // Start and End use a Row, so the offset is applied on the y axis and the x offset stays
        // zero.
        SumUpRichTooltipPosition.Start -> {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = vAlign,
            ) {
                TooltipSurface(shape, containerColor, content)
                CaretTriangle(
                    direction = CaretDirection.Right,
                    color = containerColor,
                    offsetX = 0f,
                    offsetY = effectiveCaretOffset,
                )
            }
        }
        SumUpRichTooltipPosition.End -> {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = vAlign,
            ) {
                CaretTriangle(
                    direction = CaretDirection.Left,
                    color = containerColor,
                    offsetX = 0f,
                    offsetY = effectiveCaretOffset,
                )
                TooltipSurface(shape, containerColor, content)
            }
        }
        else -> Unit
    }
}

@Composable
private fun TooltipSurface(
    shape: Shape,
    containerColor: Color,
    content: @Composable () -> Unit,
) {
    // With tonal elevation at zero, only the shadow elevation applies, and the caret is drawn with
    // the same containerColor.
    Surface(
        modifier = sizeConstraints,
        shape = shape,
        color = containerColor,
        tonalElevation = 0.dp,
        shadowElevation = TooltipShadowElevation,
        content = content,
    )
}

@Composable
public fun TooltipBody(
    body: String,
    title: String?,
    icon: Int?,
    showCloseIcon: Boolean,
    onDismiss: () -> Unit,
    customBottomContent: @Composable (ColumnScope.() -> Unit)?,
) {
    // Protects the close icon from being overlapped by the title / body
    val closeIconSpace = remember(showCloseIcon) { if (showCloseIcon) CircuitUi.Spaces.tera else 0.dp }
    // The Box lets the close icon overlay the text column's top-end corner instead of taking a
    // place in the column's flow.
    Box(
        modifier = Modifier.padding(CircuitUi.Spaces.mega),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.kilo),
            horizontalAlignment = Alignment.Start,
        ) {
            // The end padding is zero when the close icon is hidden, so the text can then use the
            // full width.
            Column(
                modifier = Modifier.padding(end = closeIconSpace),
                verticalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.byte),
                horizontalAlignment = Alignment.Start,
            ) {
                // The header row is emitted only when an icon or a title is present; with only an
                // icon, the row holds just that icon above the body.
                if (icon != null || title != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.byte),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (icon != null) {
                            Icon(
                                painter = painterResource(icon),
                                contentDescription = null,
                                modifier = Modifier.size(CircuitUi.Spaces.giga),
                            )
                        }
                        if (title != null) {
                            SumUpHeadlineText(
                                text = title,
                                size = SumUpTextSize.Headline.S,
                            )
                        }
                    }
                }
                SumUpBodyText(
                    text = body,
                    size = SumUpTextSize.Body.S,
                )
            }

            if (customBottomContent != null) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    customBottomContent()
                }
            }
        }

        // Declared after the Column so it is drawn on top of it; tapping the icon calls onDismiss,
        // and the icon has no content description.
        if (showCloseIcon) {
            Icon(
                painter = painterResource(R.drawable.sumup_ic_close_16),
                contentDescription = null,
                modifier = Modifier
                    .size(CircuitUi.Spaces.mega)
                    .align(Alignment.TopEnd)
                    .clickable(onClick = onDismiss),
            )
        }
    }
}

@Composable
private fun CaretTriangle(
    direction: CaretDirection,
    color: Color,
    offsetX: Float,
    offsetY: Float,
) {
    // Up and Down carets lie on a horizontal edge, so their base is CaretWidth wide and
    // CaretHeight tall, while Left and Right carets swap these values.
    val isVertical = direction == CaretDirection.Up || direction == CaretDirection.Down
    val widthDp = if (isVertical) CaretWidth else CaretHeight
    val heightDp = if (isVertical) CaretHeight else CaretWidth
    val density = LocalDensity.current
    // The offsets arrive in pixels and are converted to dp for absoluteOffset, which ignores
    // layout direction and so matches the left- or top-based offset and AbsoluteAlignment.Left.
    val offsetXDp = with(density) { offsetX.toDp() }
    val offsetYDp = with(density) { offsetY.toDp() }

    // The offset only moves where the caret is drawn; the parent Row or Column still sizes itself
    // from the caret's unshifted width and height.
    val modifier =
        Modifier
            .absoluteOffset(offsetXDp, offsetYDp)
            .width(widthDp)
            .height(heightDp)

    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        val path =
            Path().apply {
                // Each path puts the base on the side touching the surface and the tip at the
                // middle of the opposite side; for Down, for example, the base runs from (0,0) to
                // (w,0) and the tip sits at (w/2,h).
                when (direction) {
                    CaretDirection.Up -> {
                        moveTo(w / 2, 0f)
                        lineTo(w, h)
                        lineTo(0f, h)
                    }
                    CaretDirection.Down -> {
                        moveTo(0f, 0f)
                        lineTo(w, 0f)
                        lineTo(w / 2, h)
                    }
                    CaretDirection.Left -> {
                        moveTo(0f, h / 2)
                        lineTo(w, 0f)
                        lineTo(w, h)
                    }
                    CaretDirection.Right -> {
                        moveTo(0f, 0f)
                        lineTo(w, h / 2)
                        lineTo(0f, h)
                    }
                }
                close()
            }
        drawPath(path, color)
    }
}

/**
 * Returns the caret's start position in pixels along the popup edge that faces the anchor,
 * measured from the popup's left edge (vertical positions) or top edge, so that the caret's center
 * lines up with the anchor's center.
 */
private fun calculateCaretOffset(
    position: SumUpRichTooltipPosition,
    anchorBounds: IntRect,
    popupOffset: IntOffset,
    popupSize: IntSize,
    caretSizePx: Float,
    density: Density,
): Float {
    // A zero rectangle is taken as "no anchor bounds yet", and the caret stays at the popup's
    // start.
    if (anchorBounds == IntRect.Zero) return 0f

    val cornerMarginPx = with(density) { CaretCornerMargin.toPx() }

    // When isVertical() holds, the caret runs along a horizontal edge and the x axis is used;
    // otherwise the same steps are applied to y.
    return if (position.isVertical()) {
        val anchorCenterX = (anchorBounds.left + anchorBounds.right) / 2f
        val raw = anchorCenterX - popupOffset.x - (caretSizePx / 2f)
        // Example: anchor 100..200 gives a center of 150, and popup x 40 with a 24px caret gives
        // raw 150-40-12=98; a 300px-wide popup with a 12px margin allows 12..264, so the result is
        // 98, while an anchor near the left edge with raw -20 is clamped to 12. coerceIn throws if
        // the popup is narrower than the caret plus both margins.
        raw.coerceIn(cornerMarginPx, popupSize.width - caretSizePx - cornerMarginPx)
    } else {
        val anchorCenterY = (anchorBounds.top + anchorBounds.bottom) / 2f
        val raw = anchorCenterY - popupOffset.y - (caretSizePx / 2f)
        // Same clamp on the height, so the caret never comes closer than the corner margin to the
        // popup's top or bottom.
        raw.coerceIn(cornerMarginPx, popupSize.height - caretSizePx - cornerMarginPx)
    }
}
