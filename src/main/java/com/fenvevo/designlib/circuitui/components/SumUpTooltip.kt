/*
 * Shows a styled tooltip, built with the Balloon library, that points at an anchor view. The
 * public show derives four things from one arrow-position value: the arrow side, the arrow's place
 * along that edge, the margins, and the side of the anchor the balloon goes on. It then fills the
 * title, description, icon and dismiss button in the inflated content and places the balloon
 * through the private show overload. The built balloon is stored so that dismiss can close it
 * later.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpTooltipArrowPosition
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpTooltip : View {

    /**
     * Each show call assigns this field. Reading it before the first show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var balloon: Balloon

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun show(
        anchorView: View,
        arrowPosition: SumUpTooltipArrowPosition,
        @StringRes headline: Int? = null,
        @StringRes subHeadline: Int,
        @DrawableRes headlineIcon: Int? = null,
        lifecycleOwner: LifecycleOwner,
        sharedPreferencesKey: String? = null,
        showCounts: Int = 1,
        xOffset: Int = 0,
        yOffset: Int = 0,
        width: Int,
        height: Int? = null,
        dismissWhenTouchOutside: Boolean = false,
        onDismissButtonClicked: (() -> Unit)? = null,
        onTouchOutsideClicked: (() -> Unit)? = null,
        hasDismissButton: Boolean = true,
        autoDismissDuration: Long? = null
    ) {
        // A null height becomes Integer.MIN_VALUE, which Balloon treats as wrap content, so the
        // balloon sizes its height to the content. Width has no default and must be given. Arrow
        // size, corner radius, elevation and padding are fixed here and are not exposed to
        // callers.
        val builder =
            Balloon.Builder(context).setLayout(R.layout.sumup_tooltip)
                .setWidth(width)
                .setHeight(height ?: Integer.MIN_VALUE)
                .setArrowOrientation(getArrowOrientation(arrowPosition))
                .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                .setArrowPosition(getArrowPosition(arrowPosition))
                .setArrowSize(10)
                .setCornerRadius(8f)
                .setArrowElevation(0)
                .setElevation(0)
                .setOverlayPadding(0f)
                .setPadding(0)
                .apply {
                    // This runs inside apply because the margins depend on the arrow side. The
                    // chain then continues on the same builder.
                    setTooltipMargin(this, arrowPosition)
                }
                .setBalloonAnimation(BalloonAnimation.NONE)
                .setLifecycleOwner(lifecycleOwner)
                .setDismissWhenLifecycleOnPause(true).apply {
                    // Auto-dismiss is set only when a duration is given. Otherwise the balloon
                    // stays until something else dismisses it.
                    autoDismissDuration?.let { setAutoDismissDuration(it) }
                    // Passing a touch-outside callback forces dismissal on an outside touch, so
                    // dismissWhenTouchOutside only takes effect when no callback is passed.
                    onTouchOutsideClicked?.let {
                        setOnBalloonOutsideTouchListener { _, _ -> it() }
                        setDismissWhenTouchOutside(true)
                    } ?: run {
                        setDismissWhenTouchOutside(dismissWhenTouchOutside)
                    }
                    // Show counting depends on the preference key. Without a key, showCounts is
                    // ignored. With a key, Balloon records under that name how often it was shown
                    // and stops showing once the count is reached.
                    sharedPreferencesKey?.let {
                        setShowCounts(showCounts)
                            .setPreferenceName(it)
                    }
                }

        balloon = builder.build()
        balloon.apply {
            // The content views are configured before the balloon is shown, so it appears with its
            // final text and visibility.
            with(getContentView()) {
                requireViewById<TextView>(R.id.tooltip_description).let { description ->
                    description.setText(subHeadline)
                    requireViewById<TextView>(R.id.tooltip_title).let { title ->
                        ViewUtils.visible(title, headline != null)
                        // Without a headline, the title is hidden and the description gets new
                        // wrap-content params with zero margins. Any constraints and margins the
                        // layout set for the description are therefore dropped.
                        headline?.let {
                            title.setText(it)
                        } ?: run {
                            val params = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT
                            )
                            params.setMargins(0, 0, 0, 0)
                            description.layoutParams = params
                        }
                    }
                }

                requireViewById<AppCompatImageView>(R.id.tooltip_dismiss).let { dismissButton ->
                    ViewUtils.visible(dismissButton, hasDismissButton)
                    // onDismissButtonClicked fires only from this button. It does not fire on an
                    // outside touch, on lifecycle pause or on auto-dismiss.
                    dismissButton.setOnClickListener {
                        onDismissButtonClicked?.invoke()
                        // Dismisses the balloon whose button was clicked.
                        this@apply.dismiss()
                    }
                }

                // The icon view's visibility changes only when an icon is given. Otherwise it
                // keeps whatever the layout declares.
                headlineIcon?.let {
                    requireViewById<AppCompatImageView>(R.id.tooltip_title_icon).apply {
                        setImageResource(it)
                        visibility = View.VISIBLE
                    }
                }

                val steps = requireViewById<TextView>(R.id.tooltip_steps)
                val next = requireViewById<TextView>(R.id.tooltip_next)
                // The underline flag is added to the label's existing paint flags rather than
                // replacing them.
                next.paintFlags = next.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                // This resolves to the private overload because its parameter list differs, and
                // the caller's offsets are passed through.
                show(this@apply, anchorView, arrowPosition, xOffset, yOffset)
            }
        }
    }

    /**
     * Throws if show has not run yet. It closes only the balloon from the most recent show call.
     */
    fun dismiss() {
        balloon.dismiss()
    }

    /**
     * The edge that carries the arrow gets a margin of 0 and the other three get 20. For example,
     * RIGHT_CENTER maps to END, giving right 0 and top, bottom and left 20.
     */
    private fun setTooltipMargin(
        builder: Balloon.Builder,
        arrowPosition: SumUpTooltipArrowPosition
    ) {
        val tooltipMargin = 20
        val tooltipWithoutMargin = 0
        builder.setMarginTop(if (getArrowOrientation(arrowPosition) == ArrowOrientation.TOP) tooltipWithoutMargin else tooltipMargin)
        builder.setMarginRight(if (getArrowOrientation(arrowPosition) == ArrowOrientation.END) tooltipWithoutMargin else tooltipMargin)
        builder.setMarginBottom(if (getArrowOrientation(arrowPosition) == ArrowOrientation.BOTTOM) tooltipWithoutMargin else tooltipMargin)
        builder.setMarginLeft(if (getArrowOrientation(arrowPosition) == ArrowOrientation.START) tooltipWithoutMargin else tooltipMargin)
    }

    /**
     * The first word of the position picks the balloon edge that carries the arrow. RIGHT maps to
     * END and LEFT maps to START.
     */
    private fun getArrowOrientation(arrowPosition: SumUpTooltipArrowPosition) = when (arrowPosition) {
        SumUpTooltipArrowPosition.TOP_LEFT,
        SumUpTooltipArrowPosition.TOP_CENTER,
        SumUpTooltipArrowPosition.TOP_RIGHT -> ArrowOrientation.TOP

        SumUpTooltipArrowPosition.RIGHT_TOP,
        SumUpTooltipArrowPosition.RIGHT_CENTER,
        SumUpTooltipArrowPosition.RIGHT_BOTTOM -> ArrowOrientation.END

        SumUpTooltipArrowPosition.BOTTOM_LEFT,
        SumUpTooltipArrowPosition.BOTTOM_CENTER,
        SumUpTooltipArrowPosition.BOTTOM_RIGHT -> ArrowOrientation.BOTTOM

        SumUpTooltipArrowPosition.LEFT_TOP,
        SumUpTooltipArrowPosition.LEFT_CENTER,
        SumUpTooltipArrowPosition.LEFT_BOTTOM -> ArrowOrientation.START
    }

    /**
     * Returns the arrow's place along its edge as a fraction of the balloon, from 0 at the start
     * to 1 at the end. Top and bottom arrows use 0.075, 0.5 or 0.925, and side arrows use 0.25,
     * 0.5 or 0.75. For a balloon 200 px wide, TOP_RIGHT puts the arrow at about 185 px.
     */
    private fun getArrowPosition(arrowPosition: SumUpTooltipArrowPosition) = when (arrowPosition) {
        SumUpTooltipArrowPosition.TOP_CENTER,
        SumUpTooltipArrowPosition.RIGHT_CENTER,
        SumUpTooltipArrowPosition.BOTTOM_CENTER,
        SumUpTooltipArrowPosition.LEFT_CENTER -> 0.5f

        SumUpTooltipArrowPosition.TOP_LEFT,
        SumUpTooltipArrowPosition.BOTTOM_LEFT -> 0.075f

        SumUpTooltipArrowPosition.TOP_RIGHT,
        SumUpTooltipArrowPosition.BOTTOM_RIGHT -> 0.925f

        SumUpTooltipArrowPosition.RIGHT_TOP,
        SumUpTooltipArrowPosition.LEFT_TOP -> 0.25f

        SumUpTooltipArrowPosition.RIGHT_BOTTOM,
        SumUpTooltipArrowPosition.LEFT_BOTTOM -> 0.75f
    }

    /**
     * Places the balloon on the side of the anchor opposite its arrow. An arrow on top puts the
     * balloon below the anchor through showAlignBottom, and an arrow on the right puts it to the
     * left of the anchor. The offsets are passed on unchanged.
     */
    private fun show(
        balloon: Balloon,
        anchorView: View,
        arrowPosition: SumUpTooltipArrowPosition,
        xOffset: Int = 0,
        yOffset: Int = 0
    ) {
        when (arrowPosition) {
            SumUpTooltipArrowPosition.TOP_CENTER,
            SumUpTooltipArrowPosition.TOP_LEFT,
            SumUpTooltipArrowPosition.TOP_RIGHT -> balloon.showAlignBottom(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.RIGHT_CENTER,
            SumUpTooltipArrowPosition.RIGHT_TOP,
            SumUpTooltipArrowPosition.RIGHT_BOTTOM -> balloon.showAlignLeft(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.BOTTOM_CENTER,
            SumUpTooltipArrowPosition.BOTTOM_LEFT,
            SumUpTooltipArrowPosition.BOTTOM_RIGHT -> balloon.showAlignTop(anchorView, xOffset, yOffset)
            SumUpTooltipArrowPosition.LEFT_CENTER,
            SumUpTooltipArrowPosition.LEFT_TOP,
            SumUpTooltipArrowPosition.LEFT_BOTTOM -> balloon.showAlignRight(anchorView, xOffset, yOffset)
        }
    }
}
