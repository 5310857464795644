/*
 * Settings for one toast: required style and dismissibility, with optional title and description
 * defaulting to null.
 */
package com.fenvevo.designlib.circuitui.components

import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle

data class SumUpToastConfig(
    val style: SumUpNotificationToastStyle,
    val title: CharSequence? = null,
    val description: CharSequence? = null,
    val dismissibleByUser: Boolean,
)
