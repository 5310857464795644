/*
 * A metric-affecting span that swaps the paint's typeface for a weight-600, non-italic version of
 * the current one.
 */
package com.fenvevo.core.ui.htmltaghandler

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws its text in the semi-bold (600) weight.
 */
class SemiBoldSpan : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) = apply(paint)

    /**
     * Measuring with the same typeface keeps text widths in step with the heavier glyphs that are
     * drawn.
     */
    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: TextPaint) {
        paint.typeface = Typeface.create(paint.typeface, 600, false)
    }
}
