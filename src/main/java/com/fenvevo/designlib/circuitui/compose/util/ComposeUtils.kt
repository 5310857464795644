/*
 * Brings View-system values into Compose. Theme attributes are resolved through the current
 * Context into colours and Dp, and View Gravity ints become Compose alignments. An interaction
 * source's presses become a pressed state held for a minimum time.
 */
package com.fenvevo.designlib.circuitui.compose.util

import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.AttrRes
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay

/** The colour the current context's theme gives the attribute. */
@Composable
@ReadOnlyComposable
fun colorFromAttr(@AttrRes attr: Int): Color {
    val value = TypedValue()
    // resolveRefs true follows attribute references to the final value. If the attribute is not
    // found, value.data stays 0 and the result is fully transparent.
    LocalContext.current.theme.resolveAttribute(attr, value, true)
    return Color(value.data)
}

/** The dimension the current context's theme gives the attribute, in Dp. */
@Composable
@ReadOnlyComposable
fun dimensionFromAttr(@AttrRes attr: Int): Dp {
    val value = TypedValue()
    val context = LocalContext.current
    context.theme.resolveAttribute(attr, value, true)
    // getDimension returns pixels for the display metrics, and the current density turns them back
    // into Dp.
    return with(LocalDensity.current) { value.getDimension(context.resources.displayMetrics).toDp() }
}

/** The vertical part of a View gravity. */
fun toVerticalAlignment(gravity: Int): Alignment.Vertical = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
    // Only the vertical bits count; CENTER_VERTICAL, FILL_VERTICAL or no vertical gravity all give
    // CenterVertically.
    Gravity.TOP -> Alignment.Top
    Gravity.BOTTOM -> Alignment.Bottom
    else -> Alignment.CenterVertically
}

/** A View gravity as a Compose alignment; START and END follow the View's layout direction. */
fun Int.toAlignment(layoutDirection: Int): Alignment {
    // START and END become LEFT or RIGHT for the given direction: START with an RTL direction
    // becomes RIGHT, so a gravity of START alone maps to AbsoluteAlignment.CenterRight.
    val horizontal = Gravity.getAbsoluteGravity(this, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
    val vertical = toVerticalAlignment(this)
    return when (horizontal) {
        Gravity.LEFT -> if (vertical == Alignment.Top) AbsoluteAlignment.TopLeft else if (vertical == Alignment.Bottom) AbsoluteAlignment.BottomLeft else AbsoluteAlignment.CenterLeft
        Gravity.RIGHT -> if (vertical == Alignment.Top) AbsoluteAlignment.TopRight else if (vertical == Alignment.Bottom) AbsoluteAlignment.BottomRight else AbsoluteAlignment.CenterRight
        else -> if (vertical == Alignment.Top) Alignment.TopCenter else if (vertical == Alignment.Bottom) Alignment.BottomCenter else Alignment.Center
    }
}

/** Pressed state that, once pressed, stays true for at least minPressedDurationMillis. */
@Composable
fun InteractionSource.collectIsPressedAsStateWithDelay(minPressedDurationMillis: Long): State<Boolean> {
    val isPressed = remember { mutableStateOf(false) }
    LaunchedEffect(this) {
        // Every press still down is kept, so overlapping presses keep the state true until the
        // last one is released or cancelled.
        val presses = mutableListOf<PressInteraction.Press>()
        var pressedAt = 0L
        interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> presses.add(interaction)
                is PressInteraction.Release -> presses.remove(interaction.press)
                is PressInteraction.Cancel -> presses.remove(interaction.press)
            }
            if (presses.isNotEmpty() && !isPressed.value) {
                pressedAt = System.currentTimeMillis()
                isPressed.value = true
            } else if (presses.isEmpty() && isPressed.value) {
                // Waits out the rest of the minimum, counted from the first press. With a 300 ms
                // minimum, a release after 100 ms waits 200 ms, while a release after 500 ms gives
                // a negative delay that returns at once.
                delay(minPressedDurationMillis - (System.currentTimeMillis() - pressedAt))
                isPressed.value = presses.isNotEmpty()
            }
        }
    }
    return isPressed
}
