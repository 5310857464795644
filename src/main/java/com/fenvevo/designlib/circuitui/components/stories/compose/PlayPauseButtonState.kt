package com.fenvevo.designlib.circuitui.components.stories.compose

import androidx.annotation.DrawableRes

/** What the header's play/pause button shows and does. */
internal data class PlayPauseButtonState(
    @DrawableRes val iconResId: Int,
    val contentDescription: String,
    val onClick: () -> Unit,
)
