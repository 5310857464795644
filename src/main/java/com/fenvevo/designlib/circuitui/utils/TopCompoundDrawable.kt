/*
 * Draws a wrapped drawable shifted up by half the canvas height, then down by half its own height
 * and a dp padding, and reports the wrapped drawable's intrinsic size.
 */
package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

internal class TopCompoundDrawable(
    private val drawable: Drawable,
    private val context: Context,
    private val topPadding: Int = 0
) : BitmapDrawable() {

    override fun getIntrinsicWidth() = drawable.intrinsicWidth

    override fun getIntrinsicHeight() = drawable.intrinsicHeight

    override fun draw(canvas: Canvas) {
        val halfCanvas = canvas.height / 2
        val halfDrawable = drawable.intrinsicHeight / 2
        val topPadding = ViewUtils.dpToPx(context.resources, this.topPadding)
        canvas.save()
        // For example, a 100px canvas, a 40px drawable and no padding give a shift of -30px; save
        // and restore keep the shift from affecting later drawing.
        canvas.translate(0f, -halfCanvas + halfDrawable + topPadding)
        drawable.draw(canvas)
        canvas.restore()
    }
}
