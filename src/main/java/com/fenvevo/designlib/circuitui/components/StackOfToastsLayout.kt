/*
 * Shows notification toasts in a vertical stack of at most three, with the newest on top, and
 * queues the rest. submitNotification either builds a toast view tagged with its config and slides
 * it in, or adds the config to a waiting queue. Each removal, by the dismiss icon or by the
 * five-second timer for non-Alert styles, slides the toast out, removes it and brings one queued
 * config in. Duplicates are found by comparing configs with equals against view tags and the
 * queue.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.TimeUnit

class StackOfToastsLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributes, defStyleAttr) {

    /**
     * Slide distance for the enter and exit animations: half the device screen height in pixels,
     * read from the system display metrics rather than from this view's size.
     */
    private val halfOfScreen: Float = Resources.getSystem().displayMetrics.heightPixels / 2f
    private val waitingQueue: Queue<SumUpToastConfig> = ArrayDeque()

    init {
        orientation = VERTICAL
        showDividers = SHOW_DIVIDER_MIDDLE

        // A transparent rectangle sized by the toast padding dimension is drawn between children,
        // which spaces the toasts apart.
        ShapeDrawable().apply {
            shape = RectShape()
            intrinsicHeight =
                resources.getDimensionPixelSize(R.dimen.sumup_notification_toast_vertical_padding)
            intrinsicWidth =
                resources.getDimensionPixelSize(R.dimen.sumup_notification_toast_vertical_padding)
            paint.color = ViewUtils.getColorFromAttr(
                context,
                R.attr.circuitUi_tokens_background_Transparent
            )
        }.also { dividerDrawable = it }
    }

    // Iterates over the child views of the group, allowing removal of the current child.
    private operator fun ViewGroup.iterator() = object : MutableIterator<View> {
        private var index = 0

        override fun hasNext(): Boolean {
            return index < this@iterator.childCount
        }

        override fun next(): View {
            return this@iterator.getChildAt(index++)
                ?: throw IndexOutOfBoundsException("Index: $index, Size: ${this@iterator.childCount}")
        }

        override fun remove() {
            // Decrementing index before removing lets the next call return the child that shifted
            // into the freed slot.
            this@iterator.removeViewAt(--index)
        }
    }

    private val ViewGroup.children: Sequence<View>
        get() = object : Sequence<View> {
            override fun iterator(): Iterator<View> {
                return this@children.iterator()
            }
        }

    fun submitNotification(config: SumUpToastConfig) {
        if (!isOnUI(config)) {
            // Only three toasts show at once; a config that is already queued isn't queued again.
            if (childCount < 3) {
                addToast(config)
            } else if (!waitingQueue.contains(config)) waitingQueue.add(config)
        }
    }

    fun submitNotifications(configs: Iterable<SumUpToastConfig>) {
        configs.forEach { submitNotification(it) }
    }

    /**
     * Compares each child's tag with equals; children without a config tag map to null and never
     * match.
     */
    private fun isOnUI(notification: SumUpToastConfig): Boolean =
        children.map { (it.tag as? SumUpToastConfig) }.contains(notification)

    private fun fromConfig(config: SumUpToastConfig): SumUpNotificationToast {
        return SumUpNotificationToast(context).apply {
            tag = config
            toastStyle = config.style
            config.title?.let { title = it.toString() }
            config.description?.let { description = it.toString() }
            dismissIconVisibility = config.dismissibleByUser
            onDismissClickedListener = { removeToast(this) }
            // Alert toasts stay until the user dismisses them; other styles remove themselves
            // after five seconds.
            if (config.style != SumUpNotificationToastStyle.Alert) {
                this@StackOfToastsLayout.postDelayed({
                    removeToast(this)
                }, TimeUnit.SECONDS.toMillis(5L))
            }
        }
    }

    private fun removeToast(toast: SumUpNotificationToast) {
        toast.animate()
            .translationY(halfOfScreen)
            .withEndAction {
                // The view is removed only after the slide-out ends, and then one queued config
                // takes the freed slot.
                removeView(toast)
                processWaitingQueue()
            }
            .start()
    }

    private fun processWaitingQueue() {
        waitingQueue.poll()?.let { nextConfig ->
            addToast(nextConfig)
        }
    }

    private fun addToast(config: SumUpToastConfig) {
        fromConfig(config).also {
            // Index 0 places the newest toast at the top of the stack.
            addView(it, 0)
            playAddAnimation(it)
        }
    }

    private fun playAddAnimation(toast: SumUpNotificationToast) {
        toast.translationY = halfOfScreen
        toast.animate().translationY(0f).start()
    }
}
