/*
 * Applies the test tag only when it is non-blank, otherwise returning this modifier unchanged.
 */
package com.fenvevo.designlib.circuitui.extensions

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

fun Modifier.testId(tag: String?) = if (tag.isNullOrBlank()) {
    this
} else {
    testTag(tag)
}
