/*
 * Draws design-system color tokens as a grid of swatches so they can be checked by eye in Android
 * Studio previews. Each public list function gathers one family of CircuitUi colors: neutral or
 * expressive backgrounds, foregrounds or borders. A matching private preview passes that list to
 * CircuitUiColorsGrid, which gives every color one 50dp-tall cell. The list functions are
 * @Composable, so they can only be called during composition, and they are marked @Deprecated so
 * callers outside previews and tests get a warning.
 */
package com.fenvevo.designlib.circuitui.compose.base

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * Renders one swatch per entry, in list order. An empty list composes a grid with no cells.
 * Because the grid is lazy and scrolls vertically, placing it inside another vertical scroll with
 * unbounded height makes Compose fail at layout time.
 */
@Composable
fun CircuitUiColorsGrid(colors: List<Color>) {
    // Adaptive(50.dp) fits as many columns as possible at a minimum of 50dp each and shares any
    // leftover width among them. At the previews' 500dp width that gives 500 / 50 = 10 columns,
    // each exactly 50dp wide. So a 20-color list fills two full rows.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(50.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // No key is given, so items are identified by position. The Box sets only its height; its
        // width comes from the grid cell. A translucent or transparent token therefore shows
        // whatever is behind the cell rather than a solid square.
        items(colors) { color ->
            Box(
                modifier = Modifier
                    .height(50.dp)
                    .background(color),
            )
        }
    }
}

/**
 * Preview-only entry point, kept private so it does not become part of the library's API.
 * showBackground = false leaves the preview without a background, which matters for the overlay
 * and transparent swatches.
 */
@Composable
@Preview(name = "Backgrounds: Neutral", widthDp = 500, showBackground = false)
private fun NeutralBackgroundColorsGridPreview() {
    // The 20 neutral background tokens fill two rows of 10 at this width.
    CircuitUiColorsGrid(neutralBackgroundColors())
}

/**
 * Groups each base background token with its state variants: hovered, pressed, disabled and, where
 * present, onStrong. The order of the list is the order the swatches appear in the grid.
 */
@Composable
@Deprecated("Do not use in production app. Function was created only for preview and testing purpose.")
fun neutralBackgroundColors() = listOf(
    CircuitUi.Colors.Backgrounds.normal,
    CircuitUi.Colors.Backgrounds.Normal.hovered,
    CircuitUi.Colors.Backgrounds.Normal.pressed,
    CircuitUi.Colors.Backgrounds.Normal.disabled,
    CircuitUi.Colors.Backgrounds.Normal.onStrong,
    CircuitUi.Colors.Backgrounds.subtle,
    CircuitUi.Colors.Backgrounds.Subtle.hovered,
    CircuitUi.Colors.Backgrounds.Subtle.pressed,
    CircuitUi.Colors.Backgrounds.Subtle.disabled,
    CircuitUi.Colors.Backgrounds.Subtle.onStrong,
    CircuitUi.Colors.Backgrounds.highlight,
    CircuitUi.Colors.Backgrounds.Highlight.hovered,
    CircuitUi.Colors.Backgrounds.Highlight.pressed,
    CircuitUi.Colors.Backgrounds.Highlight.disabled,
    CircuitUi.Colors.Backgrounds.strong,
    CircuitUi.Colors.Backgrounds.Strong.hovered,
    CircuitUi.Colors.Backgrounds.Strong.pressed,
    CircuitUi.Colors.Backgrounds.Strong.disabled,
    CircuitUi.Colors.Backgrounds.overlay,
    CircuitUi.Colors.Backgrounds.transparent,
)

/**
 * Preview of the status and brand background families, one family after another.
 */
@Composable
@Preview(name = "Backgrounds: Expressive", widthDp = 500, showBackground = false)
private fun ExpressiveBackgroundColorsGridPreview() {
    // The 41 tokens fill four rows of 10 at 500dp, plus a single cell on a fifth row. Cells after
    // that are shifted when entries are added or removed.
    CircuitUiColorsGrid(expressiveBackgroundColors())
}

/**
 * Lists each family's base token and its states, then its strong token and that token's states.
 * Warning and danger also include onStrong. Promo lists its Strong states directly after its own
 * states, with no base strong entry in between.
 */
@Composable
@Deprecated("Do not use in production app. Function was created only for preview and testing purpose.")
fun expressiveBackgroundColors() = listOf(
    CircuitUi.Colors.Backgrounds.accent,
    CircuitUi.Colors.Backgrounds.Accent.hovered,
    CircuitUi.Colors.Backgrounds.Accent.pressed,
    CircuitUi.Colors.Backgrounds.Accent.disabled,
    CircuitUi.Colors.Backgrounds.Accent.strong,
    CircuitUi.Colors.Backgrounds.Accent.Strong.hovered,
    CircuitUi.Colors.Backgrounds.Accent.Strong.pressed,
    CircuitUi.Colors.Backgrounds.Accent.Strong.disabled,
    CircuitUi.Colors.Backgrounds.success,
    CircuitUi.Colors.Backgrounds.Success.hovered,
    CircuitUi.Colors.Backgrounds.Success.pressed,
    CircuitUi.Colors.Backgrounds.Success.disabled,
    CircuitUi.Colors.Backgrounds.Success.strong,
    CircuitUi.Colors.Backgrounds.Success.Strong.hovered,
    CircuitUi.Colors.Backgrounds.Success.Strong.pressed,
    CircuitUi.Colors.Backgrounds.Success.Strong.disabled,
    CircuitUi.Colors.Backgrounds.warning,
    CircuitUi.Colors.Backgrounds.Warning.hovered,
    CircuitUi.Colors.Backgrounds.Warning.pressed,
    CircuitUi.Colors.Backgrounds.Warning.disabled,
    CircuitUi.Colors.Backgrounds.Warning.onStrong,
    CircuitUi.Colors.Backgrounds.Warning.strong,
    CircuitUi.Colors.Backgrounds.Warning.Strong.hovered,
    CircuitUi.Colors.Backgrounds.Warning.Strong.pressed,
    CircuitUi.Colors.Backgrounds.Warning.Strong.disabled,
    CircuitUi.Colors.Backgrounds.danger,
    CircuitUi.Colors.Backgrounds.Danger.hovered,
    CircuitUi.Colors.Backgrounds.Danger.pressed,
    CircuitUi.Colors.Backgrounds.Danger.disabled,
    CircuitUi.Colors.Backgrounds.Danger.onStrong,
    CircuitUi.Colors.Backgrounds.Danger.strong,
    CircuitUi.Colors.Backgrounds.Danger.Strong.hovered,
    CircuitUi.Colors.Backgrounds.Danger.Strong.pressed,
    CircuitUi.Colors.Backgrounds.Danger.Strong.disabled,
    CircuitUi.Colors.Backgrounds.promo,
    CircuitUi.Colors.Backgrounds.Promo.hovered,
    CircuitUi.Colors.Backgrounds.Promo.pressed,
    CircuitUi.Colors.Backgrounds.Promo.disabled,
    CircuitUi.Colors.Backgrounds.Promo.Strong.hovered,
    CircuitUi.Colors.Backgrounds.Promo.Strong.pressed,
    CircuitUi.Colors.Backgrounds.Promo.Strong.disabled,
)

/**
 * Preview of the neutral text and icon colors.
 */
@Composable
@Preview(name = "Forgrounds: Neutral", widthDp = 500, showBackground = false)
private fun NeutralForegroundsColorsGridPreview() {
    // The 20 tokens give two full rows at the preview width.
    CircuitUiColorsGrid(neutralForegroundsColors())
}

/**
 * Covers four neutral bases, each followed by hovered, pressed and disabled. These are normal,
 * subtle, placeholder and onStrong. It then adds OnStrong.subtle with its own three states, giving
 * 5 groups of 4.
 */
@Composable
@Deprecated("Do not use in production app. Function was created only for preview and testing purpose.")
fun neutralForegroundsColors() = listOf(
    CircuitUi.Colors.Foregrounds.normal,
    CircuitUi.Colors.Foregrounds.Normal.hovered,
    CircuitUi.Colors.Foregrounds.Normal.pressed,
    CircuitUi.Colors.Foregrounds.Normal.disabled,
    CircuitUi.Colors.Foregrounds.subtle,
    CircuitUi.Colors.Foregrounds.Subtle.hovered,
    CircuitUi.Colors.Foregrounds.Subtle.pressed,
    CircuitUi.Colors.Foregrounds.Subtle.disabled,
    CircuitUi.Colors.Foregrounds.placeholder,
    CircuitUi.Colors.Foregrounds.Placeholder.hovered,
    CircuitUi.Colors.Foregrounds.Placeholder.pressed,
    CircuitUi.Colors.Foregrounds.Placeholder.disabled,
    CircuitUi.Colors.Foregrounds.onStrong,
    CircuitUi.Colors.Foregrounds.OnStrong.hovered,
    CircuitUi.Colors.Foregrounds.OnStrong.pressed,
    CircuitUi.Colors.Foregrounds.OnStrong.disabled,
    CircuitUi.Colors.Foregrounds.OnStrong.subtle,
    CircuitUi.Colors.Foregrounds.OnStrong.Subtle.hovered,
    CircuitUi.Colors.Foregrounds.OnStrong.Subtle.pressed,
    CircuitUi.Colors.Foregrounds.OnStrong.Subtle.disabled,
)

/**
 * Preview of the status and brand foreground colors.
 */
@Composable
@Preview(name = "Forgrounds: Expressive", widthDp = 500, showBackground = false)
private fun ExpressiveForegroundsColorsGridPreview() {
    // The 20 tokens make two rows of 10. Each row spans two and a half families, because each
    // family takes 4 cells.
    CircuitUiColorsGrid(expressiveForegroundsColors())
}

/**
 * Five families in a fixed order: accent, success, warning, danger and promo. Each lists its base
 * token followed by hovered, pressed and disabled.
 */
@Composable
@Deprecated("Do not use in production app. Function was created only for preview and testing purpose.")
fun expressiveForegroundsColors() = listOf(
    CircuitUi.Colors.Foregrounds.accent,
    CircuitUi.Colors.Foregrounds.Accent.hovered,
    CircuitUi.Colors.Foregrounds.Accent.pressed,
    CircuitUi.Colors.Foregrounds.Accent.disabled,
    CircuitUi.Colors.Foregrounds.success,
    CircuitUi.Colors.Foregrounds.Success.hovered,
    CircuitUi.Colors.Foregrounds.Success.pressed,
    CircuitUi.Colors.Foregrounds.Success.disabled,
    CircuitUi.Colors.Foregrounds.warning,
    CircuitUi.Colors.Foregrounds.Warning.hovered,
    CircuitUi.Colors.Foregrounds.Warning.pressed,
    CircuitUi.Colors.Foregrounds.Warning.disabled,
    CircuitUi.Colors.Foregrounds.danger,
    CircuitUi.Colors.Foregrounds.Danger.hovered,
    CircuitUi.Colors.Foregrounds.Danger.pressed,
    CircuitUi.Colors.Foregrounds.Danger.disabled,
    CircuitUi.Colors.Foregrounds.promo,
    CircuitUi.Colors.Foregrounds.Promo.hovered,
    CircuitUi.Colors.Foregrounds.Promo.pressed,
    CircuitUi.Colors.Foregrounds.Promo.disabled,
)

/**
 * Preview of the neutral border colors.
 */
@Composable
@Preview(name = "Borders: Neutral", widthDp = 500, showBackground = false)
private fun NeutralBordersColorsGridPreview() {
    // The 16 tokens give one full row of 10 and a second row of 6 at the preview width.
    CircuitUiColorsGrid(neutralBordersColors())
}

/**
 * Four neutral border bases, each followed by its hovered, pressed and disabled states. These are
 * normal, subtle, divider and strong.
 */
@Composable
@Deprecated("Do not use in production app. Function was created only for preview and testing purpose.")
fun neutralBordersColors() = listOf(
    CircuitUi.Colors.Borders.normal,
    CircuitUi.Colors.Borders.Normal.hovered,
    CircuitUi.Colors.Borders.Normal.pressed,
    CircuitUi.Colors.Borders.Normal.disabled,
    CircuitUi.Colors.Borders.subtle,
    CircuitUi.Colors.Borders.Subtle.hovered,
    CircuitUi.Colors.Borders.Subtle.pressed,
    CircuitUi.Colors.Borders.Subtle.disabled,
    CircuitUi.Colors.Borders.divider,
    CircuitUi.Colors.Borders.Divider.hovered,
    CircuitUi.Colors.Borders.Divider.pressed,
    CircuitUi.Colors.Borders.Divider.disabled,
    CircuitUi.Colors.Borders.strong,
    CircuitUi.Colors.Borders.Strong.hovered,
    CircuitUi.Colors.Borders.Strong.pressed,
    CircuitUi.Colors.Borders.Strong.disabled,
)

/**
 * Preview of the status and brand border colors.
 */
@Composable
@Preview(name = "Borders: Expressive", widthDp = 500, showBackground = false)
private fun ExpressiveBordersColorsGridPreview() {
    // The 20 tokens fill two rows of 10 at 500dp.
    CircuitUiColorsGrid(expressiveBordersColors())
}

/**
 * Follows the same five-family order as the expressive foregrounds, so both previews line up cell
 * for cell. Each family is its base token followed by hovered, pressed and disabled.
 */
@Composable
@Deprecated("Do not use in production app. Function was created only for preview and testing purpose.")
fun expressiveBordersColors() = listOf(
    CircuitUi.Colors.Borders.accent,
    CircuitUi.Colors.Borders.Accent.hovered,
    CircuitUi.Colors.Borders.Accent.pressed,
    CircuitUi.Colors.Borders.Accent.disabled,
    CircuitUi.Colors.Borders.success,
    CircuitUi.Colors.Borders.Success.hovered,
    CircuitUi.Colors.Borders.Success.pressed,
    CircuitUi.Colors.Borders.Success.disabled,
    CircuitUi.Colors.Borders.warning,
    CircuitUi.Colors.Borders.Warning.hovered,
    CircuitUi.Colors.Borders.Warning.pressed,
    CircuitUi.Colors.Borders.Warning.disabled,
    CircuitUi.Colors.Borders.danger,
    CircuitUi.Colors.Borders.Danger.hovered,
    CircuitUi.Colors.Borders.Danger.pressed,
    CircuitUi.Colors.Borders.Danger.disabled,
    CircuitUi.Colors.Borders.promo,
    CircuitUi.Colors.Borders.Promo.hovered,
    CircuitUi.Colors.Borders.Promo.pressed,
    CircuitUi.Colors.Borders.Promo.disabled,
)
