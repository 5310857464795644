/*
 * Draws the trailing part of a list item: a status pill, then, if requested, a small spacer and a
 * tinted right chevron, all in one vertically centred row with theme-based padding. The composable
 * extends SumUpTrailingScope, so it can only be called on that scope; the preview reaches it
 * through SumUpTrailingScopeInstance. The preview stacks five variants in a column inside
 * OneDesignLanguageTheme, with the chevron both shown and hidden and with several pill styles.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.status.pill.SumUpStatusPillStyle
import com.fenvevo.designlib.circuitui.components.status.pill.compose.SumUpStatusPill
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Trailing list item content showing a status pill with an optional chevron.
 *
 * @param text - text to be displayed in the list.
 * @param style - pills styled through [SumUpStatusPillStyle].
 * @param modifier - See [Modifier]
 * @param showChevron - toggle for showing chevron or not.
 */
@Suppress("Indentation")
@Composable
public fun SumUpTrailingScope.SumUpListItemTrailingStatusPillChevron(
    text: String,
    style: SumUpStatusPillStyle,
    modifier: Modifier = Modifier,
    showChevron: Boolean = true,
) {
    // The caller's modifier comes first in the chain, so this padding sits inside anything the
    // caller sets, such as a background. There is no start padding, kilo above and below, and mega
    // at the end.
    Row(
        modifier = modifier.padding(
            start = 0.dp,
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        SumUpStatusPill(
            text = text,
            style = style,
        )
        // When false, neither the spacer nor the chevron is drawn, so the row holds only the
        // padded pill with no leftover gap.
        if (showChevron) {
            // The byte-sized gap exists only alongside the chevron and separates it from the pill.
            Spacer(modifier = Modifier.width(CircuitUi.Spaces.byte))
            // The box is fixed at 8 by 24 dp. With ContentScale.Crop, a square drawable is scaled
            // by max(8/24, 24/24) = 1, so it keeps its full height and only its centre 8 dp strip
            // shows. The null content description makes the chevron decorative.
            Image(
                painter = painterResource(R.drawable.sumup_ic_chevron_right_thin_24),
                modifier = Modifier.size(width = 8.dp, height = 24.dp),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(CircuitUi.Colors.Foregrounds.normal),
            )
        }
    }
}

/**
 * Preview Composable Component for [SumUpTrailingScope.SumUpListItemTrailingStatusPillChevron].
 *
 */
@Preview
@Composable
private fun SumUpListItemTrailingStatusPillChevronPreview() {
    OneDesignLanguageTheme {
        Column {
            // The first two samples differ only in showChevron, so they show the row with and
            // without the chevron side by side.
            SumUpTrailingScopeInstance.SumUpListItemTrailingStatusPillChevron(
                text = "Information",
                style = SumUpStatusPillStyle.Neutral,
            )
            SumUpTrailingScopeInstance.SumUpListItemTrailingStatusPillChevron(
                text = "Information",
                style = SumUpStatusPillStyle.Neutral,
                showChevron = false,
            )
            // The last three samples keep the default chevron and vary only the text and the pill
            // style.
            SumUpTrailingScopeInstance.SumUpListItemTrailingStatusPillChevron(
                text = "Ok",
                style = SumUpStatusPillStyle.Confirm,
            )
            SumUpTrailingScopeInstance.SumUpListItemTrailingStatusPillChevron(
                text = "Neutral",
                style = SumUpStatusPillStyle.Neutral,
            )
            SumUpTrailingScopeInstance.SumUpListItemTrailingStatusPillChevron(
                text = "Warning",
                style = SumUpStatusPillStyle.Notify,
            )
        }
    }
}
