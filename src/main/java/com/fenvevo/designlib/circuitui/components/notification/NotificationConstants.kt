/*
 * Holds fixed dp sizes for toast icons as read-only values on one internal object.
 */
package com.fenvevo.designlib.circuitui.components.notification

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/** Internal size constants for notification toasts */
internal object NotificationConstants {
    val notificationIconSize = DpSize(width = 24.dp, height = 24.dp)
    /**
     * Wider than the 16 dp dismiss icon it lays out.
     */
    val dismissIconLayoutSize = DpSize(width = 32.dp, height = 24.dp)
    val dismissIconSize = DpSize(width = 16.dp, height = 16.dp)
}
