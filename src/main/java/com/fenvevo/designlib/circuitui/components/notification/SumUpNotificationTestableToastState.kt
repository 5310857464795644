package com.fenvevo.designlib.circuitui.components.notification

import androidx.compose.runtime.Stable
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonProminence
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonSize
import com.fenvevo.designlib.circuitui.models.SumUpIdentifiableText
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import java.util.UUID

/**
 * State for SumUpNotification Toast
 *
 * @property id - unique id of SumUpNotificationToast
 * @property testId - id that can be used to identify the toast in a UI test
 * @property style - Style of the notification toast. See [SumUpNotificationToastStyle]
 * @property title
 * @property description
 * @property actionButton - Optional action properties to show action button
 * @property dismissButton - Optional dismiss button for the toast
 */
@Stable
data class SumUpNotificationTestableToastState(
    val id: String = UUID.randomUUID().toString(),
    val testId: String? = null,
    val style: SumUpNotificationToastStyle = SumUpNotificationToastStyle.Neutral,
    val title: SumUpIdentifiableText? = null,
    val description: SumUpIdentifiableText? = null,
    val actionButton: ActionButton? = null,
    val dismissButton: DismissButton? = DismissButton(),
) {

    /**
     * Button with action properties for SumUpNotificationToast with actions
     *
     * @property text - Button text
     * @property onClick
     * @property buttonSize - see [SumUpButtonSize]
     * @property buttonProminence - see [SumUpButtonProminence]
     */
    @Stable
    data class ActionButton(
        val text: SumUpIdentifiableText,
        val onClick: () -> Unit,
        val buttonSize: SumUpButtonSize = SumUpButtonSize.Small,
        val buttonProminence: SumUpButtonProminence = SumUpButtonProminence.Tertiary,
    )

    /**
     * Button with dismiss action properties for SumUpNotificationToast
     *
     * @property testId id that can be used to identify in a UI test
     * @property onDismissClicked
     */
    @Stable
    data class DismissButton(
        val testId: String? = null,
        val onDismissClicked: () -> Unit = {},
    )
}
