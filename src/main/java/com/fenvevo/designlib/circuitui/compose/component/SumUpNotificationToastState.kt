package com.fenvevo.designlib.circuitui.compose.component

import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import java.util.UUID

/**
 * What the View-based notification toast shows. [onDismissClicked] is the caller's reaction to the
 * dismiss icon; [onDismiss] is set by the toast host to take the toast off its list.
 */
data class SumUpNotificationToastState(
    val style: SumUpNotificationToastStyle = SumUpNotificationToastStyle.Neutral,
    val title: String? = null,
    val description: String? = null,
    val actionText: String? = null,
    val dismissIconVisibility: Boolean = true,
    val onActionTextClicked: () -> Unit = {},
    val onDismissClicked: () -> Unit = {},
    val onDismiss: () -> Unit = {},
    val id: String = UUID.randomUUID().toString(),
)
