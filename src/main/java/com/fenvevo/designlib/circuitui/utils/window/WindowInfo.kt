/*
 * Reads the current window's pixel bounds and the composition's density, then passes both to
 * WindowSize.compute, which converts them to dp per axis.
 */
package com.fenvevo.designlib.circuitui.utils.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.window.layout.WindowMetricsCalculator

/**
 * Returns the width and height size classes of the current window.
 */
@Composable
@ReadOnlyComposable
public fun currentWindowSize(): WindowSize {
    val density = LocalDensity.current
    val metrics = WindowMetricsCalculator.getOrCreate()
        .computeCurrentWindowMetrics(LocalContext.current)
        .bounds
    // Density turns pixels into dp; for example, 1080 px at density 2.75 gives about 392.7 dp.
    return WindowSize.compute(metrics.width(), metrics.height(), density.density)
}
