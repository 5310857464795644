package com.fenvevo.designlib.circuitui.components.text

import android.view.Gravity
import androidx.compose.ui.text.style.TextAlign

internal fun Int.toTextAlignment(): TextAlign =
    when {
        // Order matters: START contains LEFT's bits and LEFT contains CENTER_HORIZONTAL's, so the
        // broader masks are tested first.
        this and Gravity.START == Gravity.START -> TextAlign.Start
        this and Gravity.END == Gravity.END -> TextAlign.End
        this and Gravity.LEFT == Gravity.LEFT -> TextAlign.Left
        this and Gravity.RIGHT == Gravity.RIGHT -> TextAlign.Right
        this and Gravity.CENTER_HORIZONTAL == Gravity.CENTER_HORIZONTAL || this and Gravity.CENTER == Gravity.CENTER ->
            TextAlign.Center

        else -> TextAlign.Start
    }
