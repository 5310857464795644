/*
 * Hosts a view-based notification toast inside Compose through AndroidView and copies each field
 * of a SumUpNotificationToastState onto that view. The composable remembers an update lambda keyed
 * on the state, and AndroidView builds the view once with its factory and then applies that lambda
 * to it. Dismiss and action taps on the view are routed back to callbacks held by the state. The
 * private functions below are previews, each rendering one style, text-length or sizing variant.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpNotificationToast
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle

/**
 * Compose wrapper around the view-based [SumUpNotificationToast].
 */
@Deprecated(
    message = "This component is deprecated and will be removed in a future release. " +
            "Please use com.fenvevo.designlib.circuitui.components.notification.SumUpNotificationToast component instead. " +
            "If you used actionText/onActionTextClicked, migrate to SumUpNotificationToastState.actionButton.",
    ReplaceWith(
        "SumUpNotificationToast(modifier = modifier, state = state)",
        "com.fenvevo.designlib.circuitui.components.notification.SumUpNotificationToast",
    ),
)
@Composable
fun SumUpNotificationToast(modifier: Modifier = Modifier, state: SumUpNotificationToastState) {
    // remember compares its key by equality, so the same lambda is reused while an equal state is
    // passed and a new one is built when the state changes, which in turn changes the update
    // function handed to AndroidView.
    val update = remember<(SumUpNotificationToast) -> Unit>(state) {
        {
            // Every property is reassigned on each update, so whatever the view shows always
            // matches the current state rather than keeping values from an earlier one.
            it.toastStyle = state.style
            it.title = state.title
            it.description = state.description
            it.actionText = state.actionText
            it.dismissIconVisibility = state.dismissIconVisibility
            // One tap on the dismiss icon runs both callbacks, onDismissClicked first and then
            // onDismiss, so either can be used to remove the toast.
            it.onDismissClickedListener = { state.onDismissClicked(); state.onDismiss() }
            // The state's callback is handed over as is, without wrapping, unlike the dismiss
            // listener above.
            it.onActionTextClickedListener = state.onActionTextClicked
        }
    }

    // The factory receives the Context supplied by AndroidView, and the modifier sizes and places
    // the host that holds the view.
    AndroidView(
        modifier = modifier,
        factory = { SumUpNotificationToast(it) },
        update = update,
    )
}

/**
 * The previews below pass only the fields each case needs and leave the rest to the state's
 * defaults.
 */
@Preview
@Composable
private fun SumUpNotificationToastNeutralPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Description",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNeutralLongDescriptionPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Notification description with multiple lines just for testing reasons",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNeutralLongTitlePreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Neutral,
            title = "Notification title with multiple lines just for testing reasons",
            description = "Description",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNeutralLongTitleAndDescriptionPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Neutral,
            title = "Notification title with multiple lines just for testing reasons",
            description = "Notification description with multiple lines just for testing reasons",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastAlertWithoutTitlePreview() {
    // No title is given here, so the toast shows the default title value for the Alert style.
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Alert,
            description = "Description",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastConfirmWithoutDescriptionPreview() {
    // Description is left out to preview the Confirm style with only a title.
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Confirm,
            title = "Title",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNotifyPreview() {
    // Sets dismissIconVisibility to false, the only preview that changes this property.
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Notify,
            title = "Title",
            description = "Description",
            dismissIconVisibility = false,
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNotifyOnStrongPreview() {
    // actionText is set but no action callback is passed, so tapping it in preview runs the
    // state's default.
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.NotifyOnStrong,
            title = "Title",
            description = "Description",
            actionText = "Action",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastAlertOnStrongPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.AlertOnStrong,
            title = "Title",
            description = "Description",
            actionText = "Action",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastMaxWidthPreview() {
    // fillMaxWidth stretches the hosting view across the preview width instead of wrapping its
    // content.
    SumUpNotificationToast(
        modifier = Modifier.fillMaxWidth(),
        state = SumUpNotificationToastState(
            style = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Description",
        ),
    )
}
