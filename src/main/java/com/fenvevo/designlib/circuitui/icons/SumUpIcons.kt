/*
 * Exposes Compose vector icons; chevronLeft reuses the auto-mirrored Material arrow, which flips
 * in right-to-left layouts.
 */
package com.fenvevo.designlib.circuitui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.ui.graphics.vector.ImageVector

/** The design system's vector icons. */
object SumUpIcons {
    val chevronLeft: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowLeft
}
