package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarIconButton
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarTextButton
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize

/**
 * A composable that represents a modal/dialog header that contains a save button and a
 * navigation icon button.
 *
 * Defaults to an enabled and visible [navigationIcon] button.
 *
 * @param title The header title.
 * @param saveEnabled If `true`, the save button is enabled and can be clicked.
 * @param onSaveButtonClick Callback that is triggered when the save button is clicked.
 * @param navigationIcon The icon to display in the navigation part at the leading edge (start) of
 * the app bar.
 * @param onNavigationIconClick Callback that is triggered when the navigation icon is clicked.
 * @param scrollBehavior A [SumUpHeaderBarScrollBehavior] which holds various offset values that
 * will be applied by this header bar to control the background color of the components, and the
 * size of the header bar when content is scrolled.
 * @param modifier A [Modifier] for this header bar.
 * @param navigationIconEnabled If `true`, the navigation icon button is enabled.
 * @param navigationIconVisible If `true`, the navigation icon button is shown, otherwise a spacer
 * takes its place.
 * @param navigationIconTestTag Optional test tag for UI tests on navigation icon button
 * @param showSaveButtonProgressIndicator Whether to show a progress indicator in the save button.
 * @param windowInsets A window insets of the header bar.
 * @param headerBarColors A [SumUpHeaderBarColors] that will be used to resolve the color used
 * for the header bar background, navigation, title and action elements based on the current scroll
 * fraction.
 */
@Composable
fun SumUpDialogHeaderBar(
    title: String,
    saveEnabled: Boolean,
    onSaveButtonClick: () -> Unit,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconEnabled: Boolean = true,
    navigationIconVisible: Boolean = true,
    navigationIconTestTag: String? = null,
    showSaveButtonProgressIndicator: Boolean = false,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    // The layout supplies contentColor, alpha and hideSemantics, and only the title uses them.
    // Both buttons take their colors from headerBarColors.buttonColors instead. Order in the row
    // is navigation button or spacer, then title, then save button.
    val topRowContent: @Composable RowScope.(contentColor: Color, alpha: Float, hideSemantics: Boolean) -> Unit =
        { contentColor: Color, alpha: Float, hideSemantics: Boolean ->
            if (navigationIconVisible) {
                // The button's content description comes from navigationIcon, so a screen reader
                // announces the icon's own label.
                SumUpHeaderBarIconButton(
                    onNavigationIconClick,
                    ImageVector.vectorResource(navigationIcon.iconResId),
                    navigationIcon.contentDescription(),
                    Modifier
                        .padding(
                            horizontal = CircuitUi.Spaces.byte,
                            vertical = 0.dp,
                        )
                        .semantics {
                            // A null or empty tag sets no testTag at all, rather than an empty one
                            // that UI tests could not match.
                            if (!navigationIconTestTag.isNullOrEmpty()) {
                                testTag = navigationIconTestTag
                            }
                        },
                    enabled = navigationIconEnabled,
                    colors = headerBarColors.buttonColors,
                )
            } else {
                // When the navigation button is hidden, this mega-wide spacer gives the title
                // leading space in its place.
                Spacer(modifier = Modifier.width(CircuitUi.Spaces.mega))
            }
            SumUpHeaderBarTopRowTitle(
                title = title,
                contentColor = contentColor,
                alpha = alpha,
                textSize = SumUpTextSize.Headline.S,
                hideSemantics = hideSemantics,
            )
            val horizontalPadding = if (showSaveButtonProgressIndicator) {
                // While the progress indicator shows, the save button's horizontal padding narrows
                // from mega to byte. Changing either value moves the button between the loading
                // and idle states.
                CircuitUi.Spaces.byte
            } else {
                CircuitUi.Spaces.mega
            }
            SumUpHeaderBarTextButton(
                onClick = onSaveButtonClick,
                text = stringResource(R.string.circuit_navigationHeader_saveButton_title),
                modifier = Modifier
                    .padding(
                        horizontal = horizontalPadding,
                        vertical = 0.dp,
                    ),
                enabled = saveEnabled,
                showProgressIndicator = showSaveButtonProgressIndicator,
                colors = headerBarColors.buttonColors,
            )
        }
    // The bottom row holds only the same title as the top row. Its height is capped by
    // bottomRowTitleMaximumHeight.
    val bottomRowContent: @Composable RowScope.(contentColor: Color, alpha: Float, hideSemantics: Boolean) -> Unit =
        { contentColor: Color, alpha: Float, hideSemantics: Boolean ->
            SumUpHeaderBarBottomRowTitle(
                title = title,
                contentColor = contentColor,
                alpha = alpha,
                textAlign = SumUpHeaderBarDefaults.headerBarTitleTextAlignment,
                hideSemantics = hideSemantics,
            )
        }
    // The caller's modifier goes to the two-row layout as a whole. The inner buttons build their
    // own modifiers from Modifier.
    SumUpHeaderBarTwoRowLayout(
        topRowContent = topRowContent,
        bottomRowContent = bottomRowContent,
        bottomRowContentMaximumHeight = SumUpHeaderBarDefaults.bottomRowTitleMaximumHeight,
        scrollBehavior = scrollBehavior,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
        modifier = modifier,
    )
}

/**
 * This overload has no navigationIconEnabled or navigationIconVisible parameters, so its callers
 * always get an enabled, visible navigation button. The replaceWith expression repeats the
 * forwarding call below and should be kept in step with it.
 */
@Deprecated(
    message = "A temporarily added header bar composable function intended to ensure compatibility with the KMP project.",
    replaceWith = ReplaceWith(
        expression = "SumUpDialogHeaderBar(\n" +
            "    title = title,\n" +
            "    saveEnabled = saveEnabled,\n" +
            "    onSaveButtonClick = onSaveButtonClick,\n" +
            "    navigationIcon = navigationIcon,\n" +
            "    navigationIconEnabled = true,\n" +
            "    navigationIconVisible = true,\n" +
            "    navigationIconTestTag = navigationIconTestTag,\n" +
            "    onNavigationIconClick = onNavigationIconClick,\n" +
            "    scrollBehavior = scrollBehavior,\n" +
            "    modifier = modifier,\n" +
            "    showSaveButtonProgressIndicator = showSaveButtonProgressIndicator,\n" +
            "    windowInsets = windowInsets,\n" +
            "    headerBarColors = headerBarColors\n" +
            ")",
    ),
)
@Composable
fun SumUpDialogHeaderBar(
    title: String,
    saveEnabled: Boolean,
    onSaveButtonClick: () -> Unit,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconTestTag: String? = null,
    showSaveButtonProgressIndicator: Boolean = false,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    // Passes true for both navigation icon flags, which equals the main overload's defaults, so
    // the rendered output matches a main-overload call that omits them.
    SumUpDialogHeaderBar(
        title = title,
        saveEnabled = saveEnabled,
        onSaveButtonClick = onSaveButtonClick,
        navigationIcon = navigationIcon,
        navigationIconEnabled = true,
        navigationIconVisible = true,
        navigationIconTestTag = navigationIconTestTag,
        onNavigationIconClick = onNavigationIconClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        showSaveButtonProgressIndicator = showSaveButtonProgressIndicator,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
    )
}

@Preview
@Composable
private fun SumUpDialogHeaderBarExpandedPreview() {
    OneDesignLanguageTheme {
        // Relies on the defaults: navigation button enabled and visible, no progress indicator,
        // default insets and colors.
        SumUpDialogHeaderBar(
            title = "Title",
            saveEnabled = true,
            onSaveButtonClick = { },
            navigationIcon = SumUpHeaderBarIcon.Navigation.Close(),
            onNavigationIconClick = { },
            scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(),
        )
    }
}

/**
 * This preview differs from the expanded one only in saveEnabled = false, so it shows the disabled
 * save button. Both previews use a pinned scroll behaviour.
 */
@Preview
@Composable
private fun SumUpDialogHeaderBarCollapsedPreview() {
    OneDesignLanguageTheme {
        SumUpDialogHeaderBar(
            title = "Title",
            saveEnabled = false,
            onSaveButtonClick = { },
            navigationIcon = SumUpHeaderBarIcon.Navigation.Close(),
            onNavigationIconClick = { },
            scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(),
        )
    }
}
