/*
 * Renders a design-system button whose colours, press offset, underline and loading spinner all
 * follow from its prominence, size and interaction state. SumUpButton reads the pressed, focused
 * and hovered flags from one interaction source. It resolves each of its colours from the
 * prominence for the current flags and animates them. It then draws a Box whose modifier chain
 * handles sizing, focus, border, background and clicks. It passes the animated content colour down
 * to SumUpButtonContent and, while loading, puts SumUpButtonProgressIndicator on top. Two
 * light/dark previews show every size and prominence, first with text and then icon-only.
 */
package com.fenvevo.designlib.circuitui.components.button.compose

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowColumn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonDefaults
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonProminence
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonSize
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.util.collectIsPressedAsStateWithDelay
import com.fenvevo.designlib.circuitui.icons.SumUpIcons

/**
 * A SumUp button.
 * This button supports prominence, sizes and optional icons/texts.
 * There is also a mode for exclusive use of icons.
 *
 * @param onClick the action to perform on clicking the button
 * @param modifier the modifiers to apply
 * @param text the text shown on the button
 * @param icon an optional icon to display besides the text
 * @param enabled if true, the button is interactive
 * @param loading whether to show a loading indicator; the button is not clickable while loading
 * @param destructive if true, the button uses a destructive color scheme instead of the default one
 * @param navigationIcon an optional navigation icon to display besides the text
 * @param size the size of the button, [SumUpButtonSize.Medium] by default
 * @param prominence the prominence of the button, one of [SumUpButtonProminence.Primary],
 * [SumUpButtonProminence.Secondary], [SumUpButtonProminence.Tertiary]
 * @param interactionSource an optional hoisted [InteractionSource] for observing this button's
 * [Interaction]s. You can create and pass in your own remembered [MutableInteractionSource] if you
 * want to observe [Interaction]s and customize the appearance of the button upon press.
 */
@Composable
public fun SumUpButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    destructive: Boolean = false,
    navigationIcon: ImageVector? = null,
    size: SumUpButtonSize = SumUpButtonSize.Medium,
    prominence: SumUpButtonProminence = SumUpButtonProminence.Primary,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // The press flag comes from a project helper that is given a 150 ms minimum pressed duration.
    // It also drives the press offset below.
    val isPressed by interactionSource.collectIsPressedAsStateWithDelay(minPressedDurationMillis = 150L)
    // Focus matters twice below: it controls the focus indicator modifier, and it turns off the
    // tertiary underline.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Every colour lookup gets the same six flags, so loading and destructive can change the
    // colours just as press or hover do. The resolved target is animated over 100 ms, so a change
    // of state blends rather than jumps.
    val animatedContentColor: Color by animateColorAsState(
        targetValue = prominence.contentColor.value(
            enabled = enabled,
            pressed = isPressed,
            focused = isFocused,
            hovered = isHovered,
            loading = loading,
            destructive = destructive,
        ).value,
        animationSpec = tween(durationMillis = 100),
        label = "SumUpButtonContentColorAnimation",
    )
    // Only prominences that define a container colour get an animated background colour. Otherwise
    // the value stays null and null is what the background modifier receives.
    val animatedContainerColor: Color? = prominence
        .containerColor?.let {
            animateColorAsState(
                targetValue = it.value(
                    enabled = enabled,
                    pressed = isPressed,
                    focused = isFocused,
                    hovered = isHovered,
                    loading = loading,
                    destructive = destructive,
                ).value,
                animationSpec = tween(durationMillis = 100),
                label = "SumUpButtonContainerColorAnimation",
            ).value
        }
    // Built the same way as the container colour: null when the prominence has no border colour,
    // otherwise animated over 100 ms towards the colour for the current state.
    val animatedBorderColor: Color? =
        prominence.borderColor?.let {
            animateColorAsState(
                targetValue = it.value(
                    enabled = enabled,
                    pressed = isPressed,
                    focused = isFocused,
                    hovered = isHovered,
                    loading = loading,
                    destructive = destructive,
                ).value,
                animationSpec = tween(durationMillis = 100),
                label = "SumUpButtonBorderColorAnimation",
            ).value
        }
    // While pressed, the content moves to the prominence's press offset, and it returns to zero on
    // release. No animation spec is passed, so the library default is used.
    val animatedContentVerticalOffset by animateIntOffsetAsState(
        targetValue = if (isPressed) {
            prominence.contentPressIntOffset
        } else {
            IntOffset.Zero
        },
    )
    // The leading icon plays no part here: with text null or "" and no navigation icon the button
    // counts as icon-only, even when no icon is given. Example: text = "" with icon = chevronLeft
    // is icon-only, but text = null with a navigationIcon is not.
    val isIconButton = (text.isNullOrEmpty() && navigationIcon == null)
    val isTertiary = prominence is SumUpButtonProminence.Tertiary
    // The caller's modifier comes first, so it wraps the button's own sizing and drawing. Merged
    // semantics let accessibility services treat the button and its text as one node.
    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) {}
            .minSize(
                size = size,
                style = prominence,
            )
            .focusIndicator(
                focused = isFocused,
                size = size,
                style = prominence,
            )
            .border(
                color = animatedBorderColor,
                cornerRadius = size.cornerRadius,
            )
            .background(
                color = animatedContainerColor,
                cornerRadius = size.cornerRadius,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled && !loading,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Content placed inside this provider can take this animated colour as its default through
        // LocalContentColor; Material3's Icon tints from it, so the icons follow the button's
        // state.
        CompositionLocalProvider(LocalContentColor provides animatedContentColor) {
            // The padding choice and text decoration are worked out here from flags local to
            // SumUpButton, so SumUpButtonContent stays unaware of prominence.
            SumUpButtonContent(
                text = text,
                size = size,
                offset = animatedContentVerticalOffset,
                leadingIcon = icon,
                navigationIcon = navigationIcon,
                // Icon-only and tertiary buttons have no content paddings
                applyPaddings = !isIconButton && !isTertiary,
                textDecoration = if (isTertiary && !isFocused) {
                    SumUpTextDecoration.Underline
                } else {
                    SumUpTextDecoration.None
                },
            )
        }
        // The spinner is the Box's second child, so it is drawn over the content, centred by
        // contentAlignment. The content stays in place, so loading does not change the button's
        // size. Clicks are already blocked while loading by the clickable's enabled flag.
        if (loading) {
            SumUpButtonProgressIndicator(
                destructive = destructive,
                modifier = Modifier.size(size.progressIndicatorSize),
            )
        }
    }
}

/**
 * Lays out the content in one row in a fixed order: leading icon, then text, then navigation icon.
 * Items that are absent take up no space. spacedBy(size.iconPadding) adds a gap only between
 * children that are present, so a text-only button has no gap. Padding is applied before the
 * offset, so the press offset moves the whole padded content. The offset lambda moves it at
 * placement without changing its measured size, so a press never changes the button's size.
 */
@Composable
private fun SumUpButtonContent(
    text: String?,
    size: SumUpButtonSize,
    offset: IntOffset,
    leadingIcon: ImageVector?,
    navigationIcon: ImageVector?,
    modifier: Modifier = Modifier,
    applyPaddings: Boolean = true,
    textDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
) {
    Row(
        modifier = modifier
            .then(if (applyPaddings) Modifier.padding(size.paddingValues) else Modifier)
            .offset {
                offset
            },
        horizontalArrangement = Arrangement.spacedBy(size.iconPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icons have a null content description and are sized by size.iconSize. They are
        // coloured through LocalContentColor from the caller.
        leadingIcon?.let { icon ->
            Icon(
                modifier = Modifier.size(size.iconSize),
                imageVector = icon,
                contentDescription = null,
            )
        }
        // Null and "" are both skipped, so an empty string adds no child and no extra spacing.
        if (!text.isNullOrEmpty()) {
            // The text is held to one line and ends in an ellipsis when the row is too narrow. Its
            // size comes from the button size and its weight is fixed at semibold.
            SumUpBodyText(
                text = text,
                size = size.textSize,
                weight = SumUpTextWeight.Body.Semibold,
                decoration = textDecoration,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        navigationIcon?.let { icon ->
            Icon(
                modifier = Modifier.size(size.iconSize),
                imageVector = icon,
                contentDescription = null,
            )
        }
    }
}

/**
 * Draws the loading spinner at the size chosen by the caller's modifier. Destructive buttons use
 * the danger background's disabled colour; all others use the subtle foreground colour. The track
 * is transparent, so only the moving arc shows, with rounded ends and the stroke width from
 * SumUpButtonDefaults.
 */
@Composable
private fun SumUpButtonProgressIndicator(
    destructive: Boolean,
    modifier: Modifier = Modifier,
) {
    CircularProgressIndicator(
        modifier = modifier,
        color = if (destructive) {
            CircuitUi.Colors.Backgrounds.Danger.Strong.disabled
        } else {
            CircuitUi.Colors.Foregrounds.subtle
        },
        strokeWidth = SumUpButtonDefaults.progressIndicatorStrokeWidth,
        trackColor = Color.Transparent,
        strokeCap = StrokeCap.Round,
    )
}

/**
 * Shows the text buttons in light and dark themes. It renders one column for each of Small, Medium
 * and Large. Each column holds primary, secondary and tertiary groups, and each group has a plain
 * button, one with a leading icon and a disabled one. FlowColumn lets the columns wrap when the
 * preview is narrow.
 */
@OptIn(ExperimentalLayoutApi::class)
@PreviewLightDark
@Composable
private fun SumUpButtonPreview() {
    OneDesignLanguageTheme {
        FlowColumn(
            modifier = Modifier
                .background(CircuitUi.Colors.Backgrounds.normal)
                .safeDrawingPadding()
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The three sizes are listed here by hand, so a new size shows up in this preview only
            // once it is added to this list.
            listOf(SumUpButtonSize.Small, SumUpButtonSize.Medium, SumUpButtonSize.Large).forEach { buttonSize ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("Primary")
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        size = buttonSize,
                    )
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        size = buttonSize,
                        icon = SumUpIcons.chevronLeft,
                    )
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        size = buttonSize,
                        enabled = false,
                    )
                    Text("Secondary")
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        prominence = SumUpButtonProminence.Secondary,
                        size = buttonSize,
                    )
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        prominence = SumUpButtonProminence.Secondary,
                        size = buttonSize,
                        icon = SumUpIcons.chevronLeft,
                    )
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        prominence = SumUpButtonProminence.Secondary,
                        size = buttonSize,
                        enabled = false,
                    )
                    Text("Tertiary")
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        prominence = SumUpButtonProminence.Tertiary,
                        size = buttonSize,
                    )
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        prominence = SumUpButtonProminence.Tertiary,
                        size = buttonSize,
                        icon = SumUpIcons.chevronLeft,
                    )
                    SumUpButton(
                        onClick = {},
                        text = "Action",
                        prominence = SumUpButtonProminence.Tertiary,
                        size = buttonSize,
                        enabled = false,
                    )
                }
            }
        }
    }
}

/**
 * Shows the icon-only buttons for each size and prominence, enabled and disabled. With no text and
 * no navigation icon, every button here takes the icon-only path and gets no content padding.
 * Unlike the text preview, this layout has no safe-drawing padding.
 */
@OptIn(ExperimentalLayoutApi::class)
@PreviewLightDark
@Composable
private fun SumUpIconButtonPreview() {
    OneDesignLanguageTheme {
        FlowColumn(
            modifier = Modifier
                .background(CircuitUi.Colors.Backgrounds.normal)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One column per size, in the same order as the text preview, so the two previews can
            // be compared side by side.
            listOf(SumUpButtonSize.Small, SumUpButtonSize.Medium, SumUpButtonSize.Large).forEach { buttonSize ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("Primary")
                    SumUpButton(
                        onClick = {},
                        icon = SumUpIcons.chevronLeft,
                        size = buttonSize,
                    )
                    SumUpButton(
                        onClick = {},
                        icon = SumUpIcons.chevronLeft,
                        size = buttonSize,
                        enabled = false,
                    )
                    Text("Secondary")
                    SumUpButton(
                        onClick = {},
                        icon = SumUpIcons.chevronLeft,
                        prominence = SumUpButtonProminence.Secondary,
                        size = buttonSize,
                    )
                    SumUpButton(
                        onClick = {},
                        icon = SumUpIcons.chevronLeft,
                        prominence = SumUpButtonProminence.Secondary,
                        size = buttonSize,
                        enabled = false,
                    )
                    Text("Tertiary")
                    SumUpButton(
                        onClick = {},
                        icon = SumUpIcons.chevronLeft,
                        prominence = SumUpButtonProminence.Tertiary,
                        size = buttonSize,
                    )
                    SumUpButton(
                        onClick = {},
                        icon = SumUpIcons.chevronLeft,
                        prominence = SumUpButtonProminence.Tertiary,
                        size = buttonSize,
                        enabled = false,
                    )
                }
            }
        }
    }
}
