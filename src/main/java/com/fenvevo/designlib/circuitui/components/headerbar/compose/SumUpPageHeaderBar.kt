package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview

import com.fenvevo.designlib.circuitui.components.headerbar.compose.actions.SumUpHeaderBarActionList
import com.fenvevo.designlib.circuitui.components.headerbar.compose.actions.SumUpHeaderBarActionListScope
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarIconButton
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize

/**
 * SumUp page header bar component that will automatically collapse as the user scrolls down
 * and expand as the user scrolls up.
 *
 * @param title The page title that will be shown in the bottom row of the header bar.
 * @param navigationIcon The icon shown at default position on the left in the top row.
 * @param onNavigationIconClick The action to trigger when the navigation icon is clicked.
 *  Clicking on the disabled navigation icon will not trigger any action.
 * @param scrollBehavior A scroll behavior to be attached to the header bar. The behavior controls
 * how the header bar reacts to the content scroll.
 * @param modifier The [Modifier] to be applied to this header bar.
 * @param navigationIconEnabled This serves as a canonical linter hint that a given composable icon
 * is enabled or disabled and should be used whenever making the decision to enable or disable
 * an icon is needed.
 * @param navigationIconVisible This serves as a canonical linter hint that a given composable icon
 * is visible or invisible and should be used wherever making the decision to show or hide an icon
 * is needed.
 * @param navigationIconTestTag Set this tag to identify the navigation icon in unit/UI tests easily.
 * @param actions Defines the actions in the action list of the header bar, built in the
 * [SumUpHeaderBarActionListScope].
 * @param windowInsets A window insets of the header bar.
 * @param headerBarColors [SumUpHeaderBarColors] that will be used to resolve the colors used for this
 * header bar in different states.
 */
@Composable
fun SumUpPageHeaderBar(
    title: String,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconEnabled: Boolean = true,
    navigationIconVisible: Boolean = true,
    navigationIconTestTag: String? = null,
    actions: SumUpHeaderBarActionListScope.() -> Unit = {},
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors()
) {
    // The same title string is drawn twice: once in the top row with the smaller Headline.S size,
    // and once in the bottom row by the delegated overload. The hideSemantics flag is supplied by
    // the layout and forwarded unchanged, so the layout can keep the two copies from both reaching
    // accessibility.
    SumUpPageHeaderBar(
        title = title,
        topRowContent = { contentColor, alpha, hideSemantics ->
            SumUpHeaderBarTopRowTitle(
                title = title,
                contentColor = contentColor,
                alpha = alpha,
                textSize = SumUpTextSize.Headline.S,
                hideSemantics = hideSemantics
            )
        },
        navigationIcon = navigationIcon,
        navigationIconEnabled = navigationIconEnabled,
        navigationIconVisible = navigationIconVisible,
        navigationIconTestTag = navigationIconTestTag,
        onNavigationIconClick = onNavigationIconClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        actions = actions,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors
    )
}

/**
 * A temporarily added header bar composable function intended to ensure compatibility with
 * the KMP project.
 */
@Deprecated(
    message = "A temporarily added header bar composable function intended to ensure compatibility " +
        "with the KMP project.",
    replaceWith = ReplaceWith(
        expression = "SumUpPageHeaderBar(\n" +
            "    title = title,\n" +
            "    navigationIcon = navigationIcon,\n" +
            "    navigationIconEnabled = true,\n" +
            "    navigationIconVisible = true,\n" +
            "    navigationIconTestTag = null,\n" +
            "    onNavigationIconClick = onNavigationIconClick,\n" +
            "    scrollBehavior = scrollBehavior,\n" +
            "    modifier = modifier,\n" +
            "    actions = actions,\n" +
            "    windowInsets = windowInsets,\n" +
            "    headerBarColors = headerBarColors\n" +
            ")"
    )
)
/**
 * This keeps old call sites compiling that do not pass the navigation-icon flags or test tag. It
 * fixes them to enabled, visible and no tag, which matches the defaults of the full overload, so
 * behaviour does not change when migrating with the ReplaceWith expression.
 */
@Composable
fun SumUpPageHeaderBar(
    title: String,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    actions: SumUpHeaderBarActionListScope.() -> Unit = {},
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors()
) {
    // This call passes navigationIconEnabled, navigationIconVisible and navigationIconTestTag,
    // which only the full overload accepts. That makes it resolve to the full overload and not
    // back to this one. If those arguments were dropped, the call would match this deprecated
    // overload again and recurse.
    SumUpPageHeaderBar(
        title = title,
        navigationIcon = navigationIcon,
        navigationIconEnabled = true,
        navigationIconVisible = true,
        navigationIconTestTag = null,
        onNavigationIconClick = onNavigationIconClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        actions = actions,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors
    )
}

/**
 * SumUp page header bar component that will automatically collapse as the user scrolls down
 * and expand as the user scrolls up.
 *
 * @param title The page title that will be shown in the bottom row of the header bar.
 * @param topRowContent The top row content of the header bar. It will be wrapped in a [Row]
 * which means that regardless of the composable that will be used the state will be passed to it
 * in the following order:
 * - [contentColor], the target content color, passed as [Color]
 * - [alpha], the alpha modifier that should be applied to the content, passed as [Float]
 * - [hideSemantics], a flag to determine top row displayed above or below bottom row, passed as [Boolean]
 *
 * @param navigationIcon The icon shown at default position on the left in the top row.
 * @param onNavigationIconClick The action to trigger when the navigation icon is clicked.
 *  Clicking on the disabled navigation icon will not trigger any action.
 * @param scrollBehavior A scroll behavior to be attached to the header bar. The behavior controls
 * how the header bar reacts to the content scroll.
 * @param modifier The [Modifier] to be applied to this header bar.
 * @param navigationIconEnabled This serves as a canonical linter hint that a given composable icon
 * is enabled or disabled and should be used whenever making the decision to enable or disable
 * an icon is needed.
 * @param navigationIconVisible This serves as a canonical linter hint that a given composable icon
 * is visible or invisible and should be used wherever making the decision to show or hide an icon
 * is needed.
 * @param navigationIconTestTag Set this tag to identify the navigation icon in unit/UI tests easily.
 * @param actions Defines the actions in the action list of the header bar, built in the
 * [SumUpHeaderBarActionListScope].
 * @param windowInsets A window insets of the header bar.
 * @param headerBarColors [SumUpHeaderBarColors] that will be used to resolve the colors used for this
 * header bar in different states.
 */
@Suppress("LongParameterList")
@Composable
fun SumUpPageHeaderBar(
    title: String,
    topRowContent: @Composable RowScope.(contentColor: Color, alpha: Float, hideSemantics: Boolean) -> Unit,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconEnabled: Boolean = true,
    navigationIconVisible: Boolean = true,
    navigationIconTestTag: String? = null,
    actions: SumUpHeaderBarActionListScope.() -> Unit = {},
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors()
) {
    // The two-row layout supplies contentColor, alpha and hideSemantics to both rows. The top row
    // passes them on unchanged to the caller's topRowContent, so custom middle content fades and
    // hides in step with the built-in parts. The row order is fixed: navigation icon or its
    // spacer, then the middle content, then the action list. The action list gets the same
    // scrollBehavior and colors as the bar so its icons follow the bar's state.
    SumUpHeaderBarTwoRowLayout(
        topRowContent = { contentColor, alpha, hideSemantics ->
            // Navigation icon
            if (navigationIconVisible) {
                // The enabled flag goes to the button itself, so a disabled icon still takes up
                // its slot and does not run onNavigationIconClick.
                SumUpHeaderBarIconButton(
                    onClick = onNavigationIconClick,
                    imageVector = ImageVector.vectorResource(navigationIcon.iconResId),
                    contentDescription = navigationIcon.contentDescription(),
                    modifier = Modifier
                        .padding(horizontal = CircuitUi.Spaces.byte)
                        .semantics {
                            // A null or empty tag leaves the icon without a test tag instead of
                            // setting an empty one. Any other string is set as given.
                            navigationIconTestTag.takeIf { it.isNullOrEmpty() == false }?.let {
                                testTag = it
                            }
                        },
                    enabled = navigationIconEnabled,
                    colors = headerBarColors.buttonColors,
                )
            } else {
                // Reserve the width of the navigation icon for visual alignment
                Spacer(modifier = Modifier.width(CircuitUi.Spaces.mega))
            }

            // Variadic content for the top row middle
            topRowContent(contentColor, alpha, hideSemantics)

            Row(
                modifier = Modifier
                    .widthIn(min = CircuitUi.Spaces.mega)
                    .padding(horizontal = CircuitUi.Spaces.byte),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Action list
                SumUpHeaderBarActionList(
                    scrollBehavior = scrollBehavior,
                    headerBarColors = headerBarColors,
                    actions = actions
                )
            }
        },
        bottomRowContent = { contentColor, alpha, hideSemantics ->
            // Title in the bottom row
            SumUpHeaderBarBottomRowTitle(
                title = title,
                contentColor = contentColor,
                alpha = alpha,
                textAlign = SumUpHeaderBarDefaults.headerBarTitleTextAlignment,
                hideSemantics = hideSemantics
            )
        },
        bottomRowContentMaximumHeight = SumUpHeaderBarDefaults.bottomRowTitleMaximumHeight,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors
    )
}

/**
 * A temporarily added header bar composable function intended to ensure compatibility with
 * the KMP project.
 */
@Deprecated(
    message = "A temporarily added header bar composable function intended to ensure compatibility " +
        "with the KMP project.",
    replaceWith = ReplaceWith(
        expression = "SumUpPageHeaderBar(\n" +
            "    title = title,\n" +
            "    topRowContent = topRowContent,\n" +
            "    navigationIcon = navigationIcon,\n" +
            "    navigationIconEnabled = true,\n" +
            "    navigationIconVisible = true,\n" +
            "    navigationIconTestTag = null,\n" +
            "    onNavigationIconClick = onNavigationIconClick,\n" +
            "    scrollBehavior = scrollBehavior,\n" +
            "    modifier = modifier,\n" +
            "    actions = actions,\n" +
            "    windowInsets = windowInsets,\n" +
            "    headerBarColors = headerBarColors\n" +
            ")"
    )
)
/**
 * This is the deprecated counterpart of the topRowContent overload. The enabled, visible and test
 * tag values are fixed to their defaults so the rendered bar matches the non-deprecated call
 * suggested in ReplaceWith.
 */
@Composable
fun SumUpPageHeaderBar(
    title: String,
    topRowContent: @Composable (RowScope.(contentColor: Color, alpha: Float, hideSemantics: Boolean) -> Unit),
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    actions: SumUpHeaderBarActionListScope.() -> Unit = {},
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors()
) {
    // Passing the three navigation-icon arguments that this overload lacks forces resolution to
    // the full topRowContent overload. Without them, the call could bind to itself and recurse.
    SumUpPageHeaderBar(
        title = title,
        topRowContent = topRowContent,
        navigationIconEnabled = true,
        navigationIconVisible = true,
        navigationIconTestTag = null,
        navigationIcon = navigationIcon,
        onNavigationIconClick = onNavigationIconClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        actions = actions,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors
    )
}
