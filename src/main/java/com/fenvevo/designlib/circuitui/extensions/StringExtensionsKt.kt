/*
 * Capitalizes the first letter, first lowercasing all-uppercase text, so "HELLO" becomes "Hello".
 */
package com.fenvevo.designlib.circuitui.extensions

@Suppress("DEPRECATION")
fun CharSequence?.capitalizeFirstLetter(): String {
    with(this.toString()) {
        return (if (uppercase() == this) lowercase() else this).capitalize()
    }
}
