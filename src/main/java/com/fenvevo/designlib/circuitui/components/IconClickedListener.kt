package com.fenvevo.designlib.circuitui.components

/** Click on a text field's leading or trailing icon. */
fun interface IconClickedListener {
    fun onIconClicked()
}
