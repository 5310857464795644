/*
 * Reports whether the configuration's night mode is on, either from a Context or, inside
 * composition, from LocalContext.
 */
package com.fenvevo.designlib.circuitui.utils

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext

fun Context.isBrandRefreshThemeApplied(): Boolean {
    // Masking isolates the night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both yield
    // false.
    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    return currentNightMode == Configuration.UI_MODE_NIGHT_YES
}

@Composable
@ReadOnlyComposable
fun isBrandRefreshThemeApplied(): Boolean = LocalContext.current.isBrandRefreshThemeApplied()
