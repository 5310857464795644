package com.fenvevo.designlib.circuitui.components.notification

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Toast style tokens.
 */
@Immutable
internal data class ToastStyleTokens(
    val backgroundColor: Color,
    val borderColor: Color?,
    val contentColor: Color,
    val notificationIconColor: Color,
    @DrawableRes val iconRes: Int,
)
