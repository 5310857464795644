/*
 * Draws a list item's trailing area as a status badge showing a number, optionally followed by a
 * right-pointing chevron, laid out in one vertically centred row. Its size and colours come from
 * the CircuitUi theme tokens.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import com.fenvevo.designlib.circuitui.components.status.badge.SumUpStatusBadgeStyle
import com.fenvevo.designlib.circuitui.components.status.badge.compose.SumUpStatusBadge
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * As an extension on SumUpTrailingScope, it can only be called where that scope is the receiver.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingStatusBadgeChevron(
    value: Int,
    style: SumUpStatusBadgeStyle,
    modifier: Modifier = Modifier,
    showChevron: Boolean = true,
) {
    // The padding is chained after the caller's modifier, so anything the caller sets wraps
    // outside this padding.
    Row(
        modifier = modifier.padding(
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SumUpStatusBadge(value = value, style = style)
        // When false, the spacer is skipped as well, so no gap trails the badge.
        if (showChevron) {
            Spacer(
                modifier = Modifier
                    .width(CircuitUi.Spaces.byte),
            )
            // Crop keeps the painter's aspect ratio while filling the 8 by 24 dp box, trimming any
            // centred overflow. The null description marks it as decorative for accessibility.
            Image(
                painter = painterResource(id = R.drawable.sumup_ic_chevron_right_thin_24),
                modifier = Modifier.size(width = 8.dp, height = 24.dp),
                contentDescription = null,
                colorFilter = ColorFilter.tint(color = CircuitUi.Colors.Foregrounds.normal),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Preview
@Composable
private fun SumUpListItemTrailingStatusBadgeChevronPreview() {
    OneDesignLanguageTheme {
    }
}
