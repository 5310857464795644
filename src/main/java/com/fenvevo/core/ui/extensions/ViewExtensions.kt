/*
 * Holds small view helpers: visibility toggles, two kinds of popup, keyboard hiding, a fragment
 * view coroutine scope and a dialog-showing check. The binding popup inflates its layout, measures
 * it, and wires every leaf view to report its click and close the popup.
 */
package com.fenvevo.core.ui.extensions

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

/**
 * Reads viewLifecycleOwner, so it works only while the fragment has a view, and its coroutines are
 * cancelled when that view is destroyed.
 */
val Fragment.viewScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

/**
 * True gives INVISIBLE, which keeps the layout space, and false gives VISIBLE; GONE is never used.
 */
fun View.invisible(invisible: Boolean) {
    if (invisible) invisible() else visible()
}

fun View.hide(completely: Boolean = true) {
    this.visibility = if (completely) View.GONE else View.INVISIBLE
}

/**
 * For example, visible(false) gives INVISIBLE, while visible(false, true) gives GONE.
 */
fun View.visible(isVisible: Boolean, hideCompletely: Boolean = false) {
    this.visibility = if (isVisible) View.VISIBLE else {
        if (hideCompletely) View.GONE else View.INVISIBLE
    }
}

/**
 * Each pair is an item id and a title string resource; onClick receives the id of the tapped item.
 */
fun View.showPopupMenu(
    menuItems: List<Pair<Int, Int>>,
    onClick: (id: Int) -> Unit
) {
    val popupMenu = PopupMenu(context, this)

    menuItems.forEach {
        popupMenu.menu.add(Menu.NONE, it.first, 1, it.second)
    }
    popupMenu.setOnMenuItemClickListener {
        onClick.invoke(it.itemId)
        // Returning true marks the click as handled.
        true
    }

    popupMenu.show()
}

fun <T : ViewBinding> View.showPopupMenu(
    bindingInflater: (layoutInflater: LayoutInflater) -> T,
    onInflate: (T) -> Unit = {},
    onClick: (itemView: View) -> Unit
) {
    val inflater = LayoutInflater.from(context)
    val binding = bindingInflater(inflater)
    onInflate(binding)

    val popupRoot = binding.root
    // Measuring first fills measuredHeight, which becomes the popup's fixed height.
    popupRoot.measure(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    // Passing true makes the popup focusable, so the back key dismisses it.
    val popup = PopupWindow(
        popupRoot,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )
    popup.height = popupRoot.measuredHeight
    popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
    popup.elevation = 15F

    // Every leaf view of the popup forwards its click and closes the popup
    (popupRoot as ViewGroup).iterateRecursively { view ->
        view.setOnClickListener {
            onClick(view)
            popup.dismiss()
        }
    }

    PopupWindowCompat.showAsDropDown(popup, this, 0, 0, Gravity.START or Gravity.CENTER_VERTICAL)
    PopupWindowCompat.setWindowLayoutType(popup, 256)
}

/**
 * Depth first in child order, only non-ViewGroup descendants are passed to action, so containers
 * never get the click listener.
 */
fun ViewGroup.iterateRecursively(action: (View) -> Unit) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) {
            child.iterateRecursively(action)
        } else {
            action(child)
        }
    }
}

/**
 * Can be read on a null reference and gives false; it is also false while the fragment is being
 * removed.
 */
val DialogFragment?.isShowing: Boolean
    get() = this?.dialog != null && this.dialog!!.isShowing && !this.isRemoving

@SuppressLint("ClickableViewAccessibility", "Override")
fun ViewGroup.hideKeyboardWhenTappingOn() {
    this.isClickable = true
    isFocusableInTouchMode = true
    // Returning true consumes every touch, so the container's own click handling never runs.
    setOnTouchListener { view, motionEvent ->
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            view.hideKeyboard()
            this.requestFocus()
        }
        return@setOnTouchListener true
    }
}

fun View.hideKeyboard() {
    // Does nothing if the InputMethodManager lookup returns null.
    ContextCompat.getSystemService(
            context,
            InputMethodManager::class.java
    )?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.enable(enable: Boolean) {
    this.isEnabled = enable
}
