/*
 * Static view helpers for dp, px and sp conversion, loading and tinting drawables, reading theme
 * attributes and toggling visibility. Loaders throw IllegalStateException when a resource can't be
 * resolved, the nullable overload passes null through, and both tinting paths wrap and mutate the
 * drawable first.
 */
package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
object ViewUtils {
    @JvmStatic
    internal fun pxToSp(resources: Resources, px: Float): Float {
        // For example, 32px at scaledDensity 2 gives 16sp.
        return px / scaledDensity(resources)
    }

    @JvmStatic
    internal fun dpToPx(resources: Resources, dp: Int): Float {
        // The Int dp is multiplied by density, so 8dp at density 2.75 gives 22px.
        return dp * resources.displayMetrics.density
    }

    // Falls back to 1 when the display reports no scaled density
    private fun scaledDensity(resources: Resources): Float {
        val scaledDensity = resources.displayMetrics.scaledDensity
        return if (scaledDensity == 0f) 1f else scaledDensity
    }

    @JvmStatic
    internal fun getDrawable(context: Context, drawableRes: Int): Drawable {
        // A null from AppCompatResources becomes an exception, so callers always get a drawable.
        return AppCompatResources.getDrawable(context, drawableRes)?.let { DrawableCompat.wrap(it) }
            ?: throw IllegalStateException("Unable to resolve drawable")
    }

    @JvmStatic
    internal fun getDrawableWithColorStateList(context: Context, drawableResId: Int, colorResId: Int): Drawable =
        VectorDrawableCompat.create(context.resources, drawableResId, null)?.let { vector ->
            applyColorStateListOnDrawable(context, vector, colorResId)
        } ?: throw IllegalStateException("Unable to resolve vector drawable")

    @JvmStatic
    internal fun getDrawableWithColorStateList(context: Context, drawable: Drawable?, colorResId: Int): Drawable? {
        return drawable?.let { applyColorStateListOnDrawable(context, drawable, colorResId) }
    }

    @JvmStatic
    internal fun applyColorStateListOnDrawable(context: Context, drawable: Drawable, colorResId: Int): Drawable {
        // mutate() gives the wrapper its own state, so the tint doesn't spread to other drawables
        // loaded from the same resource.
        val newDrawable = DrawableCompat.wrap(drawable).mutate()
        val tintColors = AppCompatResources.getColorStateList(context, colorResId)
        DrawableCompat.setTintList(newDrawable, tintColors)
        return newDrawable
    }

    @JvmStatic
    internal fun getColorFromAttr(context: Context, @AttrRes attrResId: Int): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        // Passing true resolves references, so data holds the final value rather than a reference
        // id.
        theme.resolveAttribute(attrResId, typedValue, true)
        return typedValue.data
    }

    @JvmStatic
    internal fun obtainDimenAttributeValueInPx(context: Context, @AttrRes attrRes: Int): Float {
        val attr = context.obtainStyledAttributes(intArrayOf(attrRes))
        return try {
            // Returns -1 when the theme doesn't define the attribute; recycle runs in finally even
            // if getDimension throws.
            attr.getDimension(0, -1f)
        } finally {
            attr.recycle()
        }
    }

    @JvmStatic
    internal fun visible(view: View, isVisible: Boolean) {
        // Hidden views use GONE, so they take no layout space.
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
