/*
 * Configures a compact MaterialButton in its init block: transparent background, centered
 * single-line text, text size, padding, width bounds, and a color state list for text and icon.
 * Whichever constructor is used, init runs after super returns, so text and icon set from XML
 * already exist when they are restyled. An icon at start or end gravity is wrapped to a fixed
 * square size and tinted, while other gravities leave it untouched. Text longer than twenty
 * characters is only logged and is not cut.
 */
package com.fenvevo.designlib.soloui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.button.MaterialButton
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpSoloButtonNano : MaterialButton {

    constructor(context: Context) : super(context)

    /**
     * Delegates to the three-argument constructor, so init runs once on this path.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    init {
        setBackgroundColor(ViewUtils.getColorFromAttr(context, R.attr.circuitUi_tokens_background_Transparent))
        gravity = Gravity.CENTER
        maxLines = MAX_LINES
        isAllCaps = false
        isClickable = true
        isFocusable = true
        textSize = ViewUtils.pxToSp(
            resources,
            resources.getDimension(com.fenvevo.designlib.soloui.R.dimen.solo_ui_button_nano_text_size)
        )
        // The maximum width comes from a theme attribute. minWidth and minimumWidth get the same
        // dimension, because TextView and View each keep their own minimum.
        maxWidth = ViewUtils
            .obtainDimenAttributeValueInPx(context, R.attr.sumupButtonMaxWidth)
            .toInt()
        minWidth = context.getDimensionAsInt(R.dimen.button_min_width)
        minimumWidth = minWidth

        setPadding(context.getDimensionAsInt(com.fenvevo.designlib.soloui.R.dimen.solo_ui_button_nano_padding), 0, context.getDimensionAsInt(com.fenvevo.designlib.soloui.R.dimen.solo_ui_button_nano_padding), 0)

        updateTextColor(com.fenvevo.designlib.soloui.R.color.sumup_btn_solo_nano_colors)
        updateIconConfiguration(com.fenvevo.designlib.soloui.R.color.sumup_btn_solo_nano_colors)
        // The check runs once here, so text assigned later through setText is not checked.
        checkTextLength()
    }

    private fun checkTextLength() {
        // For example, a 21-character label logs an error but is still shown, limited to one line
        // by maxLines.
        if (text.length > MAX_TEXT_LENGTH) {
            val message = "Button text cannot exceed $MAX_TEXT_LENGTH characters"
            Log.e(message)
        }
    }

    private fun updateTextColor(@ColorRes textColor: Int) {
        setTextColor(AppCompatResources.getColorStateList(context, textColor))
    }

    private fun updateIconConfiguration(@ColorRes iconColor: Int) {
        // Other icon gravities, such as top, keep their padding, size and tint as they were.
        if (iconGravity == MaterialButton.ICON_GRAVITY_START || iconGravity == MaterialButton.ICON_GRAVITY_END) {
            iconPadding = context.getDimensionAsInt(com.fenvevo.designlib.soloui.R.dimen.solo_ui_button_nano_text_margin)
            // A null icon skips resizing but still has its tint set.
            icon?.let { resizeIcon(it) }
            updateIconColor(iconColor)
        }
    }

    private fun updateIconColor(@ColorRes iconColor: Int) {
        iconTint = AppCompatResources.getColorStateList(context, iconColor)
    }

    private fun resizeIcon(drawable: Drawable) {
        val pixelSize = context.getDimensionAsInt(com.fenvevo.designlib.soloui.R.dimen.solo_ui_button_nano_icon_size)
        // Wrapping the icon in a single-layer LayerDrawable lets setLayerSize force a square size
        // without changing the source drawable's own bounds.
        val layerDrawable = LayerDrawable(arrayOf(drawable))
        layerDrawable.setLayerSize(0, pixelSize, pixelSize)
        icon = layerDrawable
    }

    companion object {
        private const val MAX_LINES = 1
        /**
         * Exceeding this length only triggers the log in checkTextLength; the text itself is never
         * trimmed.
         */
        private const val MAX_TEXT_LENGTH = 20
    }
}
