package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.runtime.Composable

/**
 * Describes one tab: its title, status-dot flag and the composable content it shows.
 */
public data class SumUpTab(
    val title: CharSequence,
    val showStatusDot: Boolean = false,
    val content: @Composable () -> Unit,
)
