/*
 * Collects header bar actions through the scope's three action overloads and turns each one into
 * composable lambdas. One lambda draws the action as an icon button in the bar, another draws it
 * as an item in an overflow drop-down menu, and an optional third holds a nested menu of the
 * action's own. The scope only records actions. Whatever reads getActions chooses which lambda to
 * invoke and supplies the scroll behaviour, the colors and the overflow menu's open state. The two
 * composables at the bottom do the drawing: the icon button overlays a status dot that shrinks on
 * press, and the menu item animates its content color from interaction state and swaps its icon
 * for a spinner while loading.
 */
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
import androidx.compose.material.DropdownMenu
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.window.PopupProperties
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
 * Each action call appends one entry, so the list keeps the order in which the actions were
 * registered.
 */
internal class SumUpHeaderBarActionListScopeImpl : SumUpHeaderBarActionListScope {

    /**
     * Stays null until the first action is registered. getActions then falls back to an empty
     * list, and after that it returns this same list instance typed as read-only.
     */
    private var _actions: MutableList<SumUpHeaderBarAction>? = null
    fun getActions(): List<SumUpHeaderBarAction> = _actions ?: emptyList()

    /**
     * Plain action: the same onClick drives both the bar button and the menu item, and no progress
     * indicator is ever shown.
     */
    override fun action(
        onClick: () -> Unit,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean,
        showStatusDot: Boolean,
        testTag: String?,
    ) {
        // Creates the backing list on the first registration and reuses it on every later one.
        val actions = _actions ?: mutableListOf<SumUpHeaderBarAction>().also {
            _actions = it
        }
        actions.add(
            SumUpHeaderBarAction(
                iconButton = { scrollBehavior, headerBarColors ->
                    SumUpHeaderBarActionIconButton(
                        icon = icon,
                        enabled = enabled,
                        showStatusDot = showStatusDot,
                        showLoading = false,
                        scrollBehavior = scrollBehavior,
                        colors = headerBarColors,
                        testTag = testTag,
                        onClick = onClick,
                    )
                },
                menuItem = { dropDownMenuState, menuItemColors ->
                    SumUpHeaderBarActionDropDownMenuItem(
                        icon = icon,
                        enabled = enabled,
                        testTag = testTag,
                        menuItemContentColors = menuItemColors,
                        showStatusDot = showStatusDot,
                        // Close the overflow menu before running the action
                        onClick = remember(dropDownMenuState, onClick) {
                            {
                                // The overflow menu's open flag is supplied by the renderer.
                                // Clearing it before onClick dismisses the overflow menu even if
                                // onClick opens something else. Keying remember on both the state
                                // and onClick rebuilds the lambda when either one changes, so a
                                // stale callback is not kept.
                                dropDownMenuState.value = false
                                onClick()
                            }
                        },
                    )
                },
            ),
        )
    }

    /**
     * Loading variant: showProgressIndicator reaches both the button and the menu item. Its menu
     * item ignores the overflow menu state, so tapping it does not close the overflow menu.
     */
    override fun action(
        onClick: () -> Unit,
        showProgressIndicator: Boolean,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean,
        showStatusDot: Boolean,
        testTag: String?,
    ) {
        val actions = _actions ?: mutableListOf<SumUpHeaderBarAction>().also {
            _actions = it
        }
        actions.add(
            SumUpHeaderBarAction(
                iconButton = { scrollBehavior, headerBarColors ->
                    SumUpHeaderBarActionIconButton(
                        icon = icon,
                        enabled = enabled,
                        showStatusDot = showStatusDot,
                        showLoading = showProgressIndicator,
                        scrollBehavior = scrollBehavior,
                        colors = headerBarColors,
                        testTag = testTag,
                        onClick = onClick,
                    )
                },
                menuItem = { _, menuItemContentColors ->
                    SumUpHeaderBarActionDropDownMenuItem(
                        icon = icon,
                        enabled = enabled,
                        testTag = testTag,
                        menuItemContentColors = menuItemContentColors,
                        showStatusDot = showStatusDot,
                        showLoading = showProgressIndicator,
                        onClick = onClick,
                    )
                },
            ),
        )
    }

    /**
     * Action that opens its own drop-down menu instead of running a callback. menuContent receives
     * the open flag so its items can close that menu.
     */
    override fun action(
        menuContent: @Composable (MutableState<Boolean>) -> Unit,
        menuProperties: PopupProperties,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean,
        showStatusDot: Boolean,
        testTag: String?,
    ) {
        // Created at registration time, outside composition, and captured by all three lambdas
        // below. The bar button, the menu item and the nested menu therefore read and write one
        // shared flag.
        val actionDropDownMenuState = mutableStateOf(false)

        val actions = _actions ?: mutableListOf<SumUpHeaderBarAction>().also {
            _actions = it
        }
        actions.add(
            SumUpHeaderBarAction(
                iconButton = { scrollBehavior, headerBarColors ->
                    SumUpHeaderBarActionIconButton(
                        icon = icon,
                        enabled = enabled,
                        showStatusDot = showStatusDot,
                        showLoading = false,
                        scrollBehavior = scrollBehavior,
                        colors = headerBarColors,
                        testTag = testTag,
                        // Open this action's own drop down menu
                        onClick = remember(actionDropDownMenuState) {
                            { actionDropDownMenuState.value = true }
                        },
                    )
                },
                menuItem = { _, menuItemColors ->
                    SumUpHeaderBarActionDropDownMenuItem(
                        icon = icon,
                        enabled = enabled,
                        testTag = testTag,
                        menuItemContentColors = menuItemColors,
                        showStatusDot = showStatusDot,
                        showChevron = true,
                        onClick = remember(actionDropDownMenuState) {
                            { actionDropDownMenuState.value = true }
                        },
                    )
                },
                nestedDropDownMenu = {
                    DropdownMenu(
                        expanded = actionDropDownMenuState.value,
                        onDismissRequest = { actionDropDownMenuState.value = false },
                        properties = menuProperties,
                    ) {
                        // The nested menu opens when either the bar button or the menu item sets
                        // the flag to true. It closes on dismiss or whenever menuContent sets the
                        // flag back to false.
                        menuContent(actionDropDownMenuState)
                    }
                },
            ),
        )
    }
}

/**
 * Box with TopStart alignment lets the status dot be layered over the icon button.
 */
@Composable
internal fun SumUpHeaderBarActionIconButton(
    icon: SumUpHeaderBarIcon.Action,
    enabled: Boolean,
    showStatusDot: Boolean,
    showLoading: Boolean,
    scrollBehavior: SumUpHeaderBarScrollBehavior?,
    colors: SumUpHeaderBarColors,
    testTag: String?,
    onClick: () -> Unit,
) {
    // The same source is passed to the button, so the dot below can react to presses of that
    // button.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        SumUpHeaderBarIconButton(
            onClick = onClick,
            imageVector = ImageVector.vectorResource(icon.iconResId),
            contentDescription = icon.contentDescription(),
            modifier = Modifier.semantics {
                // A test tag is set only when it is neither null nor empty; otherwise the
                // semantics carry no tag.
                if (!testTag.isNullOrEmpty()) {
                    this.testTag = testTag
                }
            },
            enabled = enabled,
            showProgressIndicator = showLoading,
            colors = colors.buttonColors,
            interactionSource = interactionSource,
        )

        // The dot is hidden while the button shows its progress indicator, so it never overlaps
        // the spinner.
        if (showStatusDot && showLoading.not()) {
            // The dot's border takes the bar's container color at the current collapse fraction,
            // so the ring blends into the bar background as it changes. Without a scroll behaviour
            // the fraction is 0f.
            val dotContainerColor = colors.containerColor(
                transition = scrollBehavior?.state?.collapsedFraction ?: 0f,
            )
            val isPressed by interactionSource.collectIsPressedAsState()
            // Shrinks to 0.9 while pressed and returns to 1 on release, over 100 ms.
            val scale by animateFloatAsState(
                targetValue = if (isPressed) 0.9f else 1f,
                animationSpec = tween(100),
                label = "pressHeaderBarButtonStatusDotScale",
            )
            // The dot is centred first, then start and bottom padding of iconSize times scale
            // pushes it toward the icon's top end. For example, with a 24dp icon, a press changes
            // that padding from 24dp to 21.6dp, so the dot follows the shrinking button. The inner
            // padding of one border width keeps the dot inside its own ring.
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
 * Menu row that mirrors the bar button. The row is disabled while showLoading is true (enabled &&
 * !showLoading), so a loading action cannot be tapped again.
 */
@Composable
internal fun SumUpHeaderBarActionDropDownMenuItem(
    icon: SumUpHeaderBarIcon.Action,
    enabled: Boolean,
    testTag: String?,
    menuItemContentColors: SumUpHeaderBarMenuItemContentColors,
    showStatusDot: Boolean = false,
    showLoading: Boolean = false,
    showChevron: Boolean = false,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    onClick: () -> Unit,
) {
    // These three states come from the same source passed to the menu item, so the color tracks
    // the row's real press, focus and hover state.
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // The colors object resolves one color from the enabled, pressed, focused, hovered and
    // in-progress flags. Changes are animated over 100 ms and shared by the text, the icon and the
    // spinner.
    val contentColor by animateColorAsState(
        targetValue = menuItemContentColors
            .color(
                enabled = enabled,
                pressed = isPressed,
                focused = isFocused,
                hovered = isHovered,
                inProgress = showLoading,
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
                    // End padding is added only when there is no trailing chevron.
                    Modifier
                } else {
                    Modifier.padding(end = CircuitUi.Spaces.kilo)
                },
                color = contentColor,
            )
        },
        onClick = onClick,
        modifier = Modifier.semantics(mergeDescendants = true) {
            // Merging descendants under the Button role makes accessibility services treat the row
            // as one button labelled by its text.
            role = Role.Button
            if (!testTag.isNullOrEmpty()) {
                this.testTag = testTag
            }
        },
        leadingIcon = {
            if (showLoading) {
                // While loading, the spinner replaces the icon. The transparent track leaves only
                // the rounded arc visible.
                CircularProgressIndicator(
                    modifier = Modifier.size(SumUpHeaderBarMenuDefaults.progressIndicatorSize),
                    color = contentColor,
                    strokeWidth = SumUpHeaderBarMenuDefaults.progressIndicatorStrokeWidth,
                    trackColor = Color.Transparent,
                    strokeCap = StrokeCap.Round,
                )
            } else {
                // TopStart Box lets the status dot sit over the icon's corner.
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The description is null because the row's text already carries the same
                    // description.
                    Icon(
                        imageVector = ImageVector.vectorResource(icon.iconResId),
                        contentDescription = null,
                        modifier = Modifier.size(SumUpHeaderBarMenuDefaults.iconSize),
                        tint = contentColor,
                    )
                    if (showStatusDot) {
                        // Pinned to the icon's top end with a border in the surface color. Unlike
                        // the bar's dot, it has no press animation.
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
                // The chevron marks a row that opens a nested menu rather than running an action
                // directly.
                Icon(
                    Icons.Filled.KeyboardArrowRight,
                    contentDescription = null,
                )
            }
        } else {
            // With a null lambda, the row has no trailing icon at all.
            null
        },
        enabled = enabled && showLoading.not(),
        interactionSource = interactionSource,
    )
}
