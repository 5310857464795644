/*
 * Wraps the view-based SumUpStories dialog for Compose. It builds the dialog from the hosting
 * view's context, shows it on entering composition and dismisses it on leaving.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalDensity

import com.fenvevo.designlib.circuitui.components.stories.SumUpStories
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesTemplate

@Composable
public fun SumUpStories(
    template: SumUpStoriesTemplate,
    isRepeatable: Boolean = false,
    onActionButtonClick: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    val view = LocalView.current
    val density = LocalDensity.current

    // Keyed only on view and density, so later changes to template, isRepeatable or the callbacks
    // do not rebuild the dialog.
    val dialog = remember(view, density) {
        SumUpStories.Builder(view.context)
            .setTemplate(template)
            .setRepeatable(isRepeatable)
            .setOnActionButtonClickListener(onActionButtonClick)
            .setOnDismissListener(onDismiss)
            .build()
    }

    DisposableEffect(dialog) {
        dialog.show()
        // Also runs if the dialog key changes, dismissing the old dialog before the new one shows.
        onDispose(dialog::dismiss)
    }
}
