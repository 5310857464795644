/*
 * Small helpers that set View visibility and read theme colours and dimensions through a Context.
 */
package com.fenvevo.designlib.circuitui.extensions

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import com.fenvevo.designlib.circuitui.utils.ViewUtils

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** The colour the theme gives [attr]. */
fun Context.getAttrColor(@AttrRes attr: Int): Int = ViewUtils.getColorFromAttr(this, attr)

/**
 * getDimension gives pixels as a float and toInt truncates, so 12.7px becomes 12.
 */
fun Context.getDimensionAsInt(@DimenRes dimen: Int): Int = resources.getDimension(dimen).toInt()
