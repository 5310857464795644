package com.fenvevo.designlib.circuitui.components.headerbar.compose.button

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.fenvevo.designlib.circuitui.R

/**
 * Icon button for a particular action that is intended to be used in SumUp header bar.
 * This composable implements the Design Language component for iconButton of header bar.
 *
 * @param onClick invoked when the button is clicked
 * @param imageVector the icon for this button from @NonNull ImageVector representation
 * @param contentDescription text used by accessibility services to describe what this button does.
 * It should be localized string from string resources
 * @param modifier optional [Modifier] for this button
 * @param enabled controls the enabled state of the button. When `false`, this button will not be
 * clickable
 * @param showProgressIndicator controls the progress indicator inside the button.
 * @param colors [SumUpHeaderBarButtonColors] used to resolve the colors used for this button in
 * different states
 * @param interactionSource the [MutableInteractionSource] representing the
 * stream of [Interaction]s for this icon. You can create and pass in your own `remember`ed
 * instance to observe [Interaction]s and customize the appearance / behavior of this icon.
 */
@Composable
public fun SumUpHeaderBarIconButton(
    onClick: () -> Unit,
    imageVector: ImageVector,
    contentDescription: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showProgressIndicator: Boolean = false,
    colors: SumUpHeaderBarButtonColors = SumUpHeaderBarButtonDefaults.headerBarButtonColors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // All state, colors and the interaction source go to the shared header bar button, and this
    // function supplies only the icon content.
    SumUpHeaderBarButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        showProgressIndicator = showProgressIndicator,
        colors = colors,
        interactionSource = interactionSource,
    ) {
        // The icon is sized with a fresh Modifier rather than the caller's, so the caller's
        // modifier applies to the button and never resizes the icon. The description is set on the
        // Icon itself, which is where accessibility services read the label.
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier.size(SumUpHeaderBarButtonDefaults.iconSize),
        )
    }
}

/**
 * These samples differ only in enabled and showProgressIndicator, and all use the same back
 * navigation drawable.
 */
@Composable
private fun SumUpHeaderBarIconButtonEnabledSample() {
    SumUpHeaderBarIconButton(
        onClick = {},
        imageVector = ImageVector.vectorResource(R.drawable.sumup_ic_navigation_back_24),
        contentDescription = "Localized description",
        enabled = true,
    )
}

@Composable
private fun SumUpHeaderBarIconButtonDisabledSample() {
    SumUpHeaderBarIconButton(
        onClick = {},
        imageVector = ImageVector.vectorResource(R.drawable.sumup_ic_navigation_back_24),
        contentDescription = "Localized description",
        enabled = false,
    )
}

/**
 * This sample keeps enabled true so the progress indicator is shown apart from the disabled state.
 */
@Composable
private fun SumUpHeaderBarIconButtonProgressIndicatorSample() {
    SumUpHeaderBarIconButton(
        onClick = {},
        imageVector = ImageVector.vectorResource(R.drawable.sumup_ic_navigation_back_24),
        contentDescription = "Localized description",
        enabled = true,
        showProgressIndicator = true,
    )
}
