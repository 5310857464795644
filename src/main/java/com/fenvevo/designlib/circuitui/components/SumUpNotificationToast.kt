/*
 * A horizontal toast laid out once in init: the style's icon, a weighted column of title,
 * description and action text, then a dismiss icon. The text setters show a view only when its
 * text is non-empty. Setting toastStyle repaints the background, border, icon and text colours
 * through applyStyle. Clicks on the dismiss icon and the action text call whichever listener is
 * assigned at the time of the click.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle

/**
 * The View notification toast: the style's icon, a title, a description, an optional action text
 * and a dismiss icon, in the style's colours.
 */
class SumUpNotificationToast @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attributes, defStyleAttr) {

    private val icon = ImageView(context)
    private val titleView = TextView(context)
    private val descriptionView = TextView(context)
    private val actionView = TextView(context)
    private val dismissView = ImageView(context)

    var toastStyle: SumUpNotificationToastStyle = SumUpNotificationToastStyle.Neutral
        set(value) {
            field = value
            applyStyle()
        }

    var title: String? = null
        set(value) {
            field = value
            titleView.showText(value)
        }

    var description: String? = null
        set(value) {
            field = value
            descriptionView.showText(value)
        }

    var actionText: String? = null
        set(value) {
            field = value
            actionView.showText(value)
        }

    var dismissIconVisibility: Boolean = true
        set(value) {
            field = value
            dismissView.isVisible = value
        }

    /**
     * Both listeners default to doing nothing and are read at click time, so they can be replaced
     * after construction.
     */
    var onDismissClickedListener: () -> Unit = {}
    var onActionTextClickedListener: () -> Unit = {}

    init {
        orientation = HORIZONTAL
        gravity = Gravity.TOP
        // The same padding surrounds the toast and also separates the text column from the icons
        // on both sides.
        val padding = resources.getDimensionPixelSize(R.dimen.sumup_notification_toast_vertical_padding)
        setPadding(padding, padding, padding, padding)
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            setPaddingRelative(padding, 0, padding, 0)
            addView(titleView)
            addView(descriptionView)
            addView(actionView)
        }
        addView(icon)
        // Zero width with weight 1 gives the text column all the width the two icons leave.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(dismissView)
        dismissView.setImageResource(R.drawable.sumup_ic_close_16)
        dismissView.setOnClickListener { onDismissClickedListener() }
        actionView.setOnClickListener { onActionTextClickedListener() }
        // Every text view starts hidden until a value is set.
        listOf(titleView, descriptionView, actionView).forEach { it.showText(null) }
        applyStyle()
    }

    private fun TextView.showText(value: String?) {
        text = value
        isVisible = !value.isNullOrEmpty()
    }

    private fun applyStyle() {
        val contentColor = toastStyle.getContentColor(context)
        background = GradientDrawable().apply {
            setColor(toastStyle.getBackgroundColor(context))
            // A border is drawn only when the style has a border colour. Its width is the density
            // truncated to whole pixels, so a density of 2.75 gives 2.
            toastStyle.getBorderColor(context)?.let { setStroke(resources.displayMetrics.density.toInt(), it) }
            // The radius is 8dp, so a density of 2.75 gives 22 px.
            cornerRadius = 8 * resources.displayMetrics.density
        }
        icon.setImageResource(toastStyle.notificationIcon)
        icon.imageTintList = ColorStateList.valueOf(toastStyle.getNotificationIconColor(context))
        dismissView.imageTintList = ColorStateList.valueOf(contentColor)
        listOf(titleView, descriptionView, actionView).forEach { it.setTextColor(contentColor) }
    }
}
