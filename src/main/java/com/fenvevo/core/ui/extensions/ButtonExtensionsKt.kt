package com.fenvevo.core.ui.extensions

import android.widget.Button

private const val TEXT_SCALE_HIDE = 0.0f
private const val TEXT_SCALE_VISIBLE = 1.0f

/**
 * Hides the button text.
 */
fun Button.hideText() {
    // Scaling glyph width to zero hides the text without clearing it.
    textScaleX = TEXT_SCALE_HIDE
}

/**
 * Shows the button text.
 *
 * @see [hideText]
 */
fun Button.showText() {
    textScaleX = TEXT_SCALE_VISIBLE
}
