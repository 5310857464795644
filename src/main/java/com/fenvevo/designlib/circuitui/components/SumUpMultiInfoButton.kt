/*
 * A composite button that pairs an inner SumUpButton, which shows the start text and optional
 * icon, with a separate end TextView, both inflated from one layout. Construction reads styled
 * attributes for type, size, icon, both texts and enabled state. The type and size setters push
 * their values into both child views so colors and text sizes match. The type setter also stores
 * the tint color and pressed inset that setIcon and the touch listener read later. Clicks and
 * enabled state are forwarded to the inner button.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TextView.BufferType
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase.ButtonSize
import com.fenvevo.designlib.circuitui.extensions.getDimensionAsInt
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.models.getButtonTypeFromIndex
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpMultiInfoButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Lazy lookups, so the views are resolved only after inflate in init; requireViewById throws
     * if the layout lacks the id.
     */
    private val button: SumUpButton by lazy { requireViewById(R.id.multi_info_button) }
    private val endText: TextView by lazy { requireViewById(R.id.multi_info_end_text) }

    /**
     * The initializer writes the backing field without running the setter, so the child views get
     * a size only when init assigns one.
     */
    var size = ButtonSize.GIGA
        set(value) {
            field = value
            setTextSize(field)
            button.setSize(field)
        }

    var type: SumUpButtonType = SumUpButtonType.PRIMARY
        set(value) {
            field = value
            textColorRes = field.textColorRes
            button.setType(field)
            endText.setTextColor(AppCompatResources.getColorStateList(context, textColorRes))
            topInsetPressedMargin = context.getDimensionAsInt(field.topInsetPressedMargin)
        }

    /**
     * Declared before the init block, so it is initialized before the type setter in init
     * overwrites it.
     */
    private var textColorRes = SumUpButtonType.PRIMARY.textColorRes
    private var topInsetPressedMargin = 0

    init {
        // Must come before any setter below, since the setters touch the lazy child views.
        inflate(context, R.layout.sumup_multi_info_button, this)

        val theme = context.theme
        val array =
            theme.obtainStyledAttributes(
                attrs,
                R.styleable.SumUpMultiInfoButton,
                defStyleAttr,
                0,
            )

        // Type is set before the icon so that setIcon tints with this type's color.
        type = getButtonTypeFromIndex(
            array.getInt(
                R.styleable.SumUpMultiInfoButton_sumupButtonType,
                0,
            ),
        )

        // Any unrecognised index falls back to GIGA, e.g. 5 gives GIGA, the same as 0.
        size = when (array.getInt(R.styleable.SumUpMultiInfoButton_sumupButtonSize, 0)) {
            0 -> ButtonSize.GIGA
            1 -> ButtonSize.KILO
            2 -> ButtonSize.TERA
            else -> ButtonSize.GIGA
        }

        val resId = array.getResourceId(R.styleable.SumUpMultiInfoButton_icon, 0)

        if (resId != 0) {
            setIcon(resId)
        }

        array.getString(R.styleable.SumUpMultiInfoButton_sumupMultiInfoButtonStartText)?.let {
            setStartText(it)
        }

        array.getString(R.styleable.SumUpMultiInfoButton_sumupMultiInfoButtonEndText)?.let {
            setEndText(it)
        }

        // Defaulting to the current value keeps the state when the attribute is absent; the
        // overridden setEnabled passes the value to both children.
        isEnabled = array.getBoolean(R.styleable.SumUpMultiInfoButton_android_enabled, isEnabled)

        val minWidth =
            context.getDimensionAsInt(R.dimen.button_min_width_multi_info)
        // setMinWidth and minimumWidth are separate width limits, so both are set to the same
        // value.
        button.setMinWidth(minWidth)
        button.minimumWidth = minWidth
        button.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        array.recycle()

        setupClickAnimation()
    }

    private fun setTextSize(size: ButtonSize) {
        // The theme dimension is read in pixels and converted to sp because the textSize setters
        // treat their value as sp.
        val textSize = when (size) {
            ButtonSize.TERA ->
                ViewUtils.pxToSp(
                    resources,
                    ViewUtils.obtainDimenAttributeValueInPx(context, R.attr.sumupButtonTextSizeTera),
                )
            ButtonSize.GIGA ->
                ViewUtils.pxToSp(
                    resources,
                    ViewUtils.obtainDimenAttributeValueInPx(context, R.attr.sumupButtonTextSizeGiga),
                )
            ButtonSize.KILO ->
                ViewUtils.pxToSp(
                    resources,
                    ViewUtils.obtainDimenAttributeValueInPx(context, R.attr.sumupButtonTextSizeKilo),
                )
        }
        endText.textSize = textSize
        button.setTextSize(textSize)
    }

    fun setStartText(text: CharSequence?) {
        button.text = text
    }

    fun setEndText(text: CharSequence?, type: BufferType? = BufferType.NORMAL) {
        endText.setText(text, type)
    }

    fun setIcon(@DrawableRes resId: Int) {
        // If the resource yields no drawable, nothing changes; otherwise the icon is placed at the
        // start edge.
        ContextCompat.getDrawable(context, resId)?.let {
            it.setTintList(AppCompatResources.getColorStateList(context, textColorRes))
            button.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        button.isEnabled = enabled
        endText.isEnabled = enabled
        super.setEnabled(enabled)
    }

    /**
     * The listener goes only to the inner button, so taps on the end text outside it do not fire
     * it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }

    // Shifts the end text down while the button is pressed so it follows the button's pressed inset.
    private fun setupClickAnimation() {
        button.setOnTouchListener { _, event ->
            when (event.action) {
                // Adds the type's inset to the top padding on press and removes it on release or
                // cancel, e.g. 8 px padding with a 2 px inset becomes 10 and returns to 8.
                MotionEvent.ACTION_DOWN ->
                    endText.setPadding(
                        endText.paddingLeft,
                        endText.paddingTop + topInsetPressedMargin,
                        endText.paddingRight,
                        endText.paddingBottom,
                    )
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    endText.setPadding(
                        endText.paddingLeft,
                        endText.paddingTop - topInsetPressedMargin,
                        endText.paddingRight,
                        endText.paddingBottom,
                    )
            }

            // Returning false leaves the event to the button, so its own press state and click
            // handling still run.
            false
        }
    }
}
