package com.fenvevo.merchant.reader.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    /**
     * The drawable tinted with the colour the context's theme gives the attribute; null without a context.
     * mutate() keeps the tint from reaching other users of the same drawable.
     */
    @JvmStatic
    fun getColoredDrawable(context: Context?, @DrawableRes drawableRes: Int, @AttrRes colorAttr: Int): Drawable? {
        context ?: return null
        val drawable = AppCompatResources.getDrawable(context, drawableRes) ?: return null
        val color = TypedValue().also { context.theme.resolveAttribute(colorAttr, it, true) }.data
        return DrawableCompat.wrap(drawable).mutate().also { DrawableCompat.setTint(it, color) }
    }
}
