/*
 * Maps an Android gravity bit mask to a Compose TextAlign by testing horizontal flags in a fixed
 * order, defaulting to Start.
 */
package com.fenvevo.designlib.circuitui.components.text

import android.view.Gravity
import androidx.compose.ui.text.style.TextAlign

internal fun toTextAlignment(gravity: Int): TextAlign =
    when {
        // Each mask must be fully present; START also contains the LEFT bits, so the relative
        // flags are tested before the absolute ones.
        gravity and Gravity.START == Gravity.START -> TextAlign.Start
        gravity and Gravity.END == Gravity.END -> TextAlign.End
        gravity and Gravity.LEFT == Gravity.LEFT -> TextAlign.Left
        gravity and Gravity.RIGHT == Gravity.RIGHT -> TextAlign.Right
        gravity and Gravity.CENTER_HORIZONTAL == Gravity.CENTER_HORIZONTAL || gravity and Gravity.CENTER == Gravity.CENTER ->
            TextAlign.Center

        else -> TextAlign.Start
    }
