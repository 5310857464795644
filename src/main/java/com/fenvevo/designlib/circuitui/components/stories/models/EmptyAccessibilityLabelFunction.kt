/*
 * Label function that ignores its two integers and always returns an empty string.
 */
package com.fenvevo.designlib.circuitui.components.stories.models

internal object EmptyAccessibilityLabelFunction : (Int, Int) -> String {

    override fun invoke(first: Int, second: Int) = ""
}
