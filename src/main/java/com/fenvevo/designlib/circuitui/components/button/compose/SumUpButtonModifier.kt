/*
 * Builds the modifier pieces a button uses: a focus outline, minimum sizing that depends on
 * prominence, and an optional rounded fill and border. Each function builds its own modifier, or
 * the empty Modifier when the option is off or the color is null, and appends it with then. This
 * means the order of calls on the chain decides the order of measuring and drawing. Sizes, radii
 * and colors come from SumUpButtonSize, SumUpButtonProminence and the CircuitUi theme.
 */
package com.fenvevo.designlib.circuitui.components.button.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonProminence
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonSize
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import kotlin.math.roundToInt

@Composable
internal fun Modifier.focusIndicator(
    focused: Boolean,
    size: SumUpButtonSize,
    style: SumUpButtonProminence,
): Modifier {
    val focusModifier = if (focused) {
        val borderOffset = style.focusBorderOffset
        val borderColor = style.focusBorderColor
        val strokeWidthInDp = CircuitUi.BorderWidth.mega
        val cornerRadiusInDp = size.focusIndicatorCornerRadius
        // drawBehind paints before the content, so the outline sits under it. The rectangle is
        // inset by borderOffset on each side: a 100px-wide button with x offset 4 gives a
        // 92px-wide rectangle starting at x 4.
        Modifier.drawBehind {
            val borderSize =
                Size(
                    width = this.size.width - borderOffset.x * 2,
                    height = this.size.height - borderOffset.y * 2,
                )
            // Dp values are turned into pixels here, inside the draw scope, where the density is
            // known.
            val stroke = Stroke(width = strokeWidthInDp.toPx())
            val cornerRadius = CornerRadius(cornerRadiusInDp.toPx())
            drawRoundRect(
                color = borderColor,
                topLeft = borderOffset,
                size = borderSize,
                cornerRadius = cornerRadius,
                style = stroke,
            )
        }
    } else {
        Modifier
    }
    return this.then(focusModifier)
}

@Composable
internal fun Modifier.minSize(
    size: SumUpButtonSize,
    style: SumUpButtonProminence,
    applyMinWidth: Boolean = true,
    applyMinHeight: Boolean = true,
): Modifier {
    val sizeModifier = when (style) {
        SumUpButtonProminence.Primary,
        SumUpButtonProminence.Secondary -> {
            // defaultMinSize applies a minimum only where the incoming minimum constraint is 0, so
            // a parent's own minimum wins.
            Modifier.defaultMinSize(
                minWidth = if (applyMinWidth) size.minSize.width else Dp.Unspecified,
                minHeight = if (applyMinHeight) size.minSize.height else Dp.Unspecified,
            )
        }

        // Content is measured with the parent's constraints unchanged, then the reported size is
        // raised to at least the minimum and the content is centred in it.
        SumUpButtonProminence.Tertiary ->
            Modifier.layout { measurable, constraints ->
                // Ensure that the content gets at least the min size, while expanding as much as
                // needed for larger text.
                val placeable = measurable.measure(constraints)
                val width =
                    if (applyMinWidth) {
                        // toInt truncates, so 40.6px becomes 40.
                        maxOf(placeable.width, size.minSize.width.toPx().toInt())
                    } else {
                        placeable.width
                    }
                val height =
                    if (applyMinHeight) {
                        maxOf(placeable.height, size.minSize.height.toPx().toInt())
                    } else {
                        placeable.height
                    }
                layout(width, height) {
                    // With width 48 and content 41, the gap is 3.5, which rounds to 4.
                    val x = ((width - placeable.width) / 2f).roundToInt()
                    val y = ((height - placeable.height) / 2f).roundToInt()
                    placeable.place(x, y)
                }
            }
    }
    return this.then(sizeModifier)
}

@Composable
internal fun Modifier.background(
    color: Color?,
    cornerRadius: Dp,
): Modifier {
    val colorModifier =
        if (color != null) {
            // The arguments here select the foundation overload that takes a Shape, not this
            // function.
            Modifier.background(color = color, shape = RoundedCornerShape(cornerRadius))
        } else {
            Modifier
        }
    return this.then(colorModifier)
}

@Composable
internal fun Modifier.border(
    color: Color?,
    cornerRadius: Dp,
): Modifier {
    val strokeModifier =
        color?.let {
            // The stroke width is always the theme's kilo width, whatever the button size.
            Modifier.border(
                width = CircuitUi.BorderWidth.kilo,
                color = it,
                shape = RoundedCornerShape(cornerRadius),
            )
        }
    return this.then(strokeModifier ?: Modifier)
}
