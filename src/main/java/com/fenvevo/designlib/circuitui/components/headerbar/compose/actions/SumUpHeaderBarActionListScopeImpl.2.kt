package com.fenvevo.designlib.circuitui.components.headerbar.compose.actions

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarColors
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarDefaults
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarIcon
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarScrollBehavior
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarButtonDefaults
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarIconButton
import com.fenvevo.designlib.circuitui.components.headerbar.compose.menu.SumUpHeaderBarMenuDefaults
import com.fenvevo.designlib.circuitui.components.headerbar.compose.menu.SumUpHeaderBarMenuItemContentColors
import com.fenvevo.designlib.circuitui.components.status.dot.SumUpStatusDotStyle
import com.fenvevo.designlib.circuitui.components.status.dot.compose.SumUpStatusDot
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * Header bar action button with an optional promo status dot at the top-end corner of its icon.
 * The dot is hidden while the progress indicator is shown.
 */
@Composable
internal fun SumUpHeaderBarActionIconButton(
    icon: SumUpHeaderBarIcon.Action,
    enabled: Boolean,
    showStatusDot: Boolean,
    showProgressIndicator: Boolean,
    scrollBehavior: SumUpHeaderBarScrollBehavior?,
    headerBarColors: SumUpHeaderBarColors,
    testTag: String?,
    onClick: () -> Unit,
) {
    // Shared with the button so the dot can react to the same press as the button.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        SumUpHeaderBarIconButton(
            onClick = onClick,
            icon = ImageVector.vectorResource(icon.iconResId),
            contentDescription = icon.contentDescription(),
            contentModifier = Modifier.semantics {
                // A null or empty tag leaves the semantics untouched rather than setting an empty
                // test tag.
                if (!testTag.isNullOrEmpty()) {
                    this.testTag = testTag
                }
            },
            isEnabled = enabled,
            isLoading = showProgressIndicator,
            colors = headerBarColors.buttonColors,
            interactionSource = interactionSource,
        )

        // Loading replaces the dot, so both are never shown at once.
        if (showStatusDot && showProgressIndicator.not()) {
            // The dot's ring uses the header bar colour at the current collapse fraction, so it
            // blends with the bar as it collapses. Without a scroll behavior the fraction is 0,
            // which gives the expanded colour.
            val dotContainerColor = headerBarColors.containerColor(
                transition = scrollBehavior?.state?.collapsedFraction ?: 0f,
            )
            val isPressed by interactionSource.collectIsPressedAsState()
            // Shrinks to 90% over 100 ms while pressed so the dot follows the pressed button.
            val scale by animateFloatAsState(
                targetValue = if (isPressed) 0.9f else 1f,
                animationSpec = tween(100),
                label = "pressHeaderBarButtonStatusDotScale",
            )
            // The dot starts centred and is pushed right and up by one icon size, so it lands on
            // the icon's top-end corner. The offset is multiplied by the scale too, so the dot
            // moves inward as it shrinks. The border draws a ring in the container colour, and the
            // inner padding keeps the dot inside that ring. RoundedCornerShape(50) is 50 percent,
            // which makes the ring a circle.
            SumUpStatusDot(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(
                        start = SumUpHeaderBarButtonDefaults.iconSize * scale,
                        bottom = SumUpHeaderBarButtonDefaults.iconSize * scale,
                    )
                    .scale(scale)
                    .size(SumUpHeaderBarDefaults.actionStatusDotSize)
                    .border(
                        width = CircuitUi.BorderWidth.kilo,
                        color = dotContainerColor,
                        shape = RoundedCornerShape(50),
                    )
                    .padding(CircuitUi.BorderWidth.kilo),
                style = SumUpStatusDotStyle.Promo,
            )
        }
    }
}

/**
 * Menu row for an action in the overflow menu. The row is disabled while its progress indicator is
 * shown, so it cannot be clicked during loading.
 */
@Composable
internal fun SumUpHeaderBarActionDropDownMenuItem(
    icon: SumUpHeaderBarIcon.Action,
    enabled: Boolean,
    testTag: String?,
    colors: SumUpHeaderBarMenuItemContentColors,
    showStatusDot: Boolean = false,
    showProgressIndicator: Boolean = false,
    showChevron: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    onClick: () -> Unit,
) {
    // These states come from the same source passed to DropdownMenuItem, so the content colour
    // tracks that item's own interactions.
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()
    val contentColor by animateColorAsState(
        targetValue = colors
            .color(
                isEnabled = enabled,
                isPressed = isPressed,
                isFocused = isFocused,
                isHovered = isHovered,
                showProgressIndicator = showProgressIndicator,
            )
            .value,
        animationSpec = tween(100),
        label = "headerBarMenuStateChangeContentColorAnimation",
    )

    DropdownMenuItem(
        text = {
            SumUpBodyText(
                text = icon.contentDescription(),
                modifier = if (showChevron) {
                    // The trailing chevron sits after the text, so the extra end spacing is added
                    // only when there is no chevron.
                    Modifier
                } else {
                    Modifier.padding(end = CircuitUi.Spaces.kilo)
                },
                color = contentColor,
            )
        },
        onClick = onClick,
        modifier = Modifier.semantics(mergeDescendants = true) {
            role = Role.Button
            if (!testTag.isNullOrEmpty()) {
                this.testTag = testTag
            }
        },
        leadingIcon = {
            if (showProgressIndicator) {
                CircularProgressIndicator(
                    modifier = Modifier.size(SumUpHeaderBarMenuDefaults.progressIndicatorSize),
                    color = contentColor,
                    strokeWidth = SumUpHeaderBarMenuDefaults.progressIndicatorStrokeWidth,
                    trackColor = Color.Transparent,
                    strokeCap = StrokeCap.Round,
                )
            } else {
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // No description here because the row text already carries it.
                    Icon(
                        imageVector = ImageVector.vectorResource(icon.iconResId),
                        contentDescription = null,
                        modifier = Modifier.size(SumUpHeaderBarMenuDefaults.iconSize),
                        tint = contentColor,
                    )
                    if (showStatusDot) {
                        // This dot's ring uses the theme surface colour rather than the header bar
                        // colour.
                        SumUpStatusDot(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(SumUpHeaderBarDefaults.actionStatusDotSize)
                                .border(
                                    width = CircuitUi.BorderWidth.kilo,
                                    color = MaterialTheme.colorScheme.surface,
                                    shape = RoundedCornerShape(50),
                                )
                                .padding(CircuitUi.BorderWidth.kilo),
                            style = SumUpStatusDotStyle.Promo,
                        )
                    }
                }
            }
        },
        trailingIcon = if (showChevron) {
            {
                Icon(
                    Icons.Filled.KeyboardArrowRight,
                    contentDescription = null,
                )
            }
        } else {
            null
        },
        enabled = enabled && showProgressIndicator.not(),
        interactionSource = interactionSource,
    )
}
