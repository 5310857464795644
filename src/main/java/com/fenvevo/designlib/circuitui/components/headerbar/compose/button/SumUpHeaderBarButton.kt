/*
 * Draws a header bar button whose look follows its input state. Pressed, focused and hovered flags
 * read from the interaction source go, with enabled and the progress flag, to the colours object
 * for the container and content colours. A press scales the button down through an animation. The
 * same interaction source is handed to clickable, so these flags come from this button's own
 * touches.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose.button

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.Role

/**
 * The shared frame of the header bar's icon and text buttons: shape, state colors, the press
 * animation, and a progress indicator that replaces [content] (and blocks clicks) while shown.
 */
@Composable
fun SumUpHeaderBarButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showProgressIndicator: Boolean = false,
    colors: SumUpHeaderBarButtonColors = SumUpHeaderBarButtonDefaults.headerBarButtonColors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable () -> Unit,
) {
    // Collected from the source that is passed to clickable below, so a caller that supplies the
    // source shares these flags.
    val pressed by interactionSource.collectIsPressedAsState()
    val focused by interactionSource.collectIsFocusedAsState()
    val hovered by interactionSource.collectIsHoveredAsState()
    val containerColor by colors.containerColor(enabled, pressed, focused, hovered, showProgressIndicator)
    val contentColor by colors.contentColor(enabled, pressed, focused, hovered, showProgressIndicator)
    // Targets pressAnimationScale while pressed and 1 otherwise, and each change takes
    // pressAnimationDuration.
    val scale by animateFloatAsState(
        targetValue = if (pressed) SumUpHeaderBarButtonDefaults.pressAnimationScale else 1f,
        animationSpec = tween(SumUpHeaderBarButtonDefaults.pressAnimationDuration),
        label = "pressHeaderBarButtonScale",
    )
    // scale comes first, so the whole button, background included, grows and shrinks. clip
    // precedes background, so the colour fills the shape. defaultMinSize sets only a minimum.
    // indication is null, so the scale and the colours are the only press feedback.
    Box(
        modifier = modifier
            .scale(scale)
            .defaultMinSize(SumUpHeaderBarButtonDefaults.minWidth, SumUpHeaderBarButtonDefaults.minHeight)
            .clip(SumUpHeaderBarButtonDefaults.shape)
            .background(containerColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled && !showProgressIndicator,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Children that default to LocalContentColor, such as Material 3 Icon and Text, take the
        // state colour without being passed it.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            if (showProgressIndicator) {
                // A transparent track leaves only the rounded arc, drawn in the content colour.
                CircularProgressIndicator(
                    modifier = Modifier.size(SumUpHeaderBarButtonDefaults.progressIndicatorSize),
                    color = contentColor,
                    strokeWidth = SumUpHeaderBarButtonDefaults.progressIndicatorStrokeWidth,
                    trackColor = Color.Transparent,
                    strokeCap = StrokeCap.Round,
                )
            } else {
                content()
            }
        }
    }
}
