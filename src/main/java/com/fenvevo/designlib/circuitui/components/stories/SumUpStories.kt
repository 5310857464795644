/*
 * Shows a dialog that hosts a Compose story viewer and renders either a solid-fill or a media
 * story depending on the template's type. The Builder collects the options, and build() measures
 * the current window to choose a compact or expanded dialog theme before it creates the dialog. On
 * creation the dialog registers itself as a touch-exploration listener and unregisters on dismiss.
 * The touch-exploration flag is Compose state, so the content recomposes when the screen reader's
 * touch exploration turns on or off. Both the action button and a dismiss request close the
 * dialog, and closing it runs the caller's dismiss callback.
 */
package com.fenvevo.designlib.circuitui.components.stories

import android.content.Context
import android.view.Window
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
import androidx.activity.ComponentDialog
import androidx.annotation.StyleRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
import androidx.window.layout.WindowMetricsCalculator
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.components.stories.compose.media.SumUpMediaStories
import com.fenvevo.designlib.circuitui.components.stories.compose.solid.SumUpSolidFillStories
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesTemplate
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesTemplate.Media
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesTemplate.SolidFill
import com.fenvevo.designlib.circuitui.utils.window.WindowSize
import com.fenvevo.designlib.circuitui.utils.window.WindowWidthSize

/**
 * The constructor is private, so instances come only from Builder.build().
 */
public class SumUpStories private constructor(
    context: Context,
    @StyleRes themeResId: Int,
    template: SumUpStoriesTemplate?,
    isRepeatable: Boolean,
    onActionButtonClick: (() -> Unit)?,
    onDismiss: (() -> Unit)?,
) : ComponentDialog(context, themeResId), TouchExplorationStateChangeListener {

    private val accessibilityManager: AccessibilityManager =
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    /**
     * The flag is seeded from the current accessibility setting. Because it is backed by Compose
     * state, reads inside setContent recompose when it changes, and only
     * onTouchExplorationStateChanged writes it.
     */
    var isTouchExplorationEnabled: Boolean by mutableStateOf(accessibilityManager.isTouchExplorationEnabled)
        private set

    init {
        // A dialog without a window cannot be styled, so construction fails with an
        // IllegalStateException.
        val window = window ?: error("Dialog has no window")
        // The feature request has to come before setContentView further down, or the window
        // rejects it.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_InputMethod)
        accessibilityManager.addTouchExplorationStateChangeListener(this)
        // Removing the listener here pairs with the registration above, so the accessibility
        // manager stops calling back into a dismissed dialog.
        setOnDismissListener {
            onDismiss?.invoke()
            accessibilityManager.removeTouchExplorationStateChangeListener(this)
        }
        val view = ComposeView(context).apply {
            setViewCompositionStrategy(DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                OneDesignLanguageTheme {
                    // A null template, or one that is neither SolidFill nor Media, renders nothing
                    // and leaves an empty transparent dialog.
                    when (template) {
                        is SolidFill -> {
                            // The caller's action runs first, and then dismiss() triggers the
                            // dismiss listener. One button press therefore fires both
                            // onActionButtonClick and onDismiss.
                            SumUpSolidFillStories(
                                template = template,
                                isRepeatable = isRepeatable,
                                isTouchExplorationEnabled = isTouchExplorationEnabled,
                                onActionButtonClick = {
                                    onActionButtonClick?.invoke()
                                    this@SumUpStories.dismiss()
                                },
                                onDismissRequest = { this@SumUpStories.dismiss() }
                            )
                        }
                        is Media -> {
                            SumUpMediaStories(
                                template = template,
                                isRepeatable = isRepeatable,
                                isTouchExplorationEnabled = isTouchExplorationEnabled,
                                onActionButtonClick = {
                                    onActionButtonClick?.invoke()
                                    this@SumUpStories.dismiss()
                                },
                                onDismissRequest = { this@SumUpStories.dismiss() }
                            )
                        }
                        else -> Unit
                    }
                }
            }
        }
        setContentView(view)
    }

    /**
     * The accessibility manager calls this; writing the state value recomposes both story variants
     * with the new flag.
     */
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        isTouchExplorationEnabled = enabled
    }

    public class Builder constructor(private val context: Context) {

        /**
         * Defaults are no template, not repeatable and no callbacks, so build() works even if no
         * setter was called.
         */
        private var template: SumUpStoriesTemplate? by mutableStateOf(null)
        private var isRepeatable: Boolean by mutableStateOf(false)
        private var onActionButtonClick: (() -> Unit)? by mutableStateOf(null)
        private var onDismiss: (() -> Unit)? by mutableStateOf(null)

        public fun setTemplate(template: SumUpStoriesTemplate): Builder = apply {
            this.template = template
        }

        public fun setRepeatable(isRepeatable: Boolean): Builder = apply {
            this.isRepeatable = isRepeatable
        }

        public fun setOnActionButtonClickListener(onClick: () -> Unit): Builder = apply {
            this.onActionButtonClick = onClick
        }

        public fun setOnDismissListener(onDismiss: () -> Unit): Builder = apply {
            this.onDismiss = onDismiss
        }

        /**
         * The theme is fixed when build() runs; resizing the window after that does not change it.
         */
        public fun build(): SumUpStories {
            // Only a COMPACT width gets the compact style, and every other width class falls
            // through to the expanded one.
            val themeId = if (windowSize.windowWidthSize == WindowWidthSize.COMPACT) {
                R.style.SumUpStoriesDialog_Compact
            } else {
                R.style.SumUpStoriesDialog_Expended
            }
            return SumUpStories(context, themeId, template, isRepeatable, onActionButtonClick, onDismiss)
        }

        /**
         * The size is recomputed on every access from the live window bounds in pixels, with the
         * display density passed along for WindowSize.compute to classify it.
         */
        private val windowSize: WindowSize
            get() {
                val windowBounds = WindowMetricsCalculator.getOrCreate()
                    .computeCurrentWindowMetrics(context)
                    .bounds
                return WindowSize.compute(
                    widthPx = windowBounds.width(),
                    heightPx = windowBounds.height(),
                    density = context.resources.displayMetrics.density
                )
            }
    }
}
