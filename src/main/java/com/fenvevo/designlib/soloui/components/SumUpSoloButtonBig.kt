/*
 * Builds a large clickable button from an inflated layout that holds a main TextView and a subtle
 * TextView, with its height fixed by a dimension resource. Construction inflates the layout first,
 * then styles both text views, then reads XML attributes for text, subtle text, button type and
 * enabled state. Assigning buttonType restyles the text colors and the background together.
 * setEnabled passes the state on to both text views, so their state-dependent colors follow the
 * button. The subtle line stays hidden unless it holds non-empty text.
 */
package com.fenvevo.designlib.soloui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.models.getButtonTypeFromIndex
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import com.fenvevo.designlib.soloui.R
import com.fenvevo.designlib.soloui.extensions.text

class SumUpSoloButtonBig @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The lookup is lazy so it runs after inflate in init; requireViewById throws if the id is
     * missing from the inflated layout.
     */
    private val tvMain: TextView by lazy { requireViewById(R.id.tv_text_main) }

    private val tvSubtle: TextView by lazy { requireViewById(R.id.tv_text_subtle) }

    /**
     * The setter applies both text color and background. The PRIMARY initializer does not run the
     * setter, so styling happens only when extractAttributes assigns a type.
     */
    private var buttonType: SumUpButtonType = SumUpButtonType.PRIMARY
        set(value) {
            field = value
            updateTextColor(value.textColorRes)
            updateBackground(value.backgroundRes)
        }

    init {
        // Inflate must come first, because styleComponent and extractAttributes reach tvMain and
        // tvSubtle, which live inside the inflated layout.
        inflate(context, R.layout.sumup_solo_ui_button_layout, this)
        styleComponent()
        extractAttributes(attrs, defStyleAttr)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to the dimension resource with EXACTLY, whatever the parent asks
        // for, while the width spec passes through unchanged.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                resources.getDimension(R.dimen.solo_ui_button_big_height).toInt(),
                View.MeasureSpec.EXACTLY
            )
        )
    }

    private fun styleComponent() {
        isClickable = true
        isFocusable = true

        // Padding is horizontal only, equal on both sides, with no vertical padding.
        setPadding(context.getDimensionAsInt(R.dimen.solo_ui_button_big_margin_horizontal), 0, context.getDimensionAsInt(R.dimen.solo_ui_button_big_margin_horizontal), 0)

        // Both text views are given this same params object, so any later change to it affects
        // both.
        val linLayParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linLayParams.gravity = Gravity.CENTER_HORIZONTAL

        with(tvMain) {
            layoutParams = linLayParams
            maxLines = MAX_LINES
            setIncludeFontPadding(false)
            // textSize expects sp, so the pixel dimension is converted back through
            // ViewUtils.pxToSp.
            textSize = ViewUtils.pxToSp(resources, resources.getDimension(R.dimen.solo_ui_button_big_text_size))
            typeface = Typeface.DEFAULT_BOLD
            setTextIsSelectable(false)
        }

        with(tvSubtle) {
            layoutParams = linLayParams
            maxLines = MAX_LINES
            setIncludeFontPadding(false)
            textSize = ViewUtils.pxToSp(resources, resources.getDimension(R.dimen.solo_ui_button_big_subtle_text_size))
            // The subtle line starts hidden; setSubtleText shows it only for non-empty text.
            isVisible = false
            setTextIsSelectable(false)
        }
    }

    private fun extractAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Values come from the XML attributes and defStyleAttr; a defStyleRes of 0 means no
        // fallback style resource.
        val styledAttrs = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SumUpButtonSoloBig,
            defStyleAttr,
            0
        )
        try {
            setText(styledAttrs.getString(R.styleable.SumUpButtonSoloBig_android_text))
            setSubtleText(styledAttrs.getString(R.styleable.SumUpButtonSoloBig_sumupButtonSoloBigSubtleText))
            // A missing sumupButtonType attribute falls back to index 0. This assignment runs the
            // setter that applies colors and background.
            buttonType = getButtonTypeFromIndex(
                styledAttrs.getInt(
                    R.styleable.SumUpButtonSoloBig_sumupButtonType,
                    0
                )
            )
            // The default is the current state, so an absent attribute keeps it, but the value
            // still goes through setEnabled to the text views.
            isEnabled = styledAttrs.getBoolean(R.styleable.SumUpButtonSoloBig_android_enabled, isEnabled)
        } finally {
            // Recycling in finally releases the TypedArray even if one of the setters above
            // throws.
            styledAttrs.recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The text views mirror the button's state, so the color state list from updateTextColor
        // can react to it.
        tvMain.isEnabled = enabled
        tvSubtle.isEnabled = enabled
    }

    private fun updateTextColor(@ColorRes textColor: Int) {
        // Both text views resolve the same color resource as a state list rather than a single
        // color.
        tvMain.setTextColor(AppCompatResources.getColorStateList(context, textColor))
        tvSubtle.setTextColor(AppCompatResources.getColorStateList(context, textColor))
    }

    private fun updateBackground(@DrawableRes backgroundDrawable: Int) {
        background = ViewUtils.getDrawable(context, backgroundDrawable)
    }

    fun setText(text: String?) {
        tvMain.text(text)
    }

    fun setText(@StringRes newTextRes: Int) {
        // Resolves the string resource and reuses the String overload.
        setText(resources.getString(newTextRes))
    }

    fun setSubtleText(text: String?) {
        tvSubtle.text(text)
        // Null or empty text hides the subtle line with GONE, so it takes no space in the layout.
        tvSubtle.isVisible = !text.isNullOrEmpty()
    }

    fun setSubtleText(@StringRes newTextRes: Int) {
        setSubtleText(resources.getString(newTextRes))
    }

    companion object {
        /**
         * Both text views are limited to a single line.
         */
        private const val MAX_LINES = 1
    }
}
