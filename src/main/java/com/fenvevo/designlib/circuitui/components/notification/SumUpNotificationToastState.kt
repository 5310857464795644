package com.fenvevo.designlib.circuitui.components.notification

import com.fenvevo.designlib.circuitui.components.button.SumUpButtonProminence
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonSize
import com.fenvevo.designlib.circuitui.models.SumUpIdentifiableText
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import java.util.UUID

/**
 * The state defining how the toast should be shown.
 *
 * @property notificationStyle The style of the Toast notification.
 * @property title The title of the toast.
 * @property description The description of the toast.
 * @property actionButton Action button.
 * @property isDismissible Whether the dismiss icon should be visible.
 * @property onDismissClicked Callback invoked when the dismiss button is clicked.
 */
@Deprecated(
    message = "Superseded by SumUpNotificationTestableToastState that supports testable IDs",
    replaceWith = ReplaceWith("SumUpNotificationTestableToastState()"),
)
/**
 * Each instance built without an id gets a new random UUID, so two states with the same content
 * are still not equal. copy() keeps the existing id.
 */
data class SumUpNotificationToastState(
    val id: String = UUID.randomUUID()
        .toString(),
    val notificationStyle: SumUpNotificationToastStyle = SumUpNotificationToastStyle.Neutral,
    val title: String? = null,
    val description: String? = null,
    val actionButton: ActionButton? = null,
    val isDismissible: Boolean = true,
    val onDismissClicked: () -> Unit = {},
) {
    /**
     * Represents the configuration of the action button that can appear within the toast.
     *
     * @property text The text displayed on the button.
     * @property onClick Callback invoked when the button is clicked.
     * @property buttonSize The size of the button.
     * @property buttonProminence The prominence of the button.
     */
    data class ActionButton(
        val text: String,
        val onClick: () -> Unit,
        val buttonSize: SumUpButtonSize = SumUpButtonSize.Small,
        val buttonProminence: SumUpButtonProminence = SumUpButtonProminence.Tertiary,
    )

    // Keeps the same id, so the converted toast counts as the same one. Every text and the dismiss
    // button get a null test ID, because this state holds none to pass on.
    fun toTestableState(): SumUpNotificationTestableToastState =
        SumUpNotificationTestableToastState(
            id = this.id,
            style = this.notificationStyle,
            title = title?.let {
                SumUpIdentifiableText(
                    it,
                    null,
                )
            },
            description = description?.let { SumUpIdentifiableText(it, null) },
            actionButton = actionButton?.let {
                SumUpNotificationTestableToastState.ActionButton(
                    SumUpIdentifiableText(it.text, null),
                    it.onClick,
                    it.buttonSize,
                    it.buttonProminence,
                )
            },
            dismissButton = if (isDismissible) {
                SumUpNotificationTestableToastState.DismissButton(
                    null,
                    onDismissClicked,
                )
            } else {
                // With the dismiss icon hidden there is no dismiss button at all, so
                // onDismissClicked is dropped and never reaches the testable state.
                null
            },
        )
}
