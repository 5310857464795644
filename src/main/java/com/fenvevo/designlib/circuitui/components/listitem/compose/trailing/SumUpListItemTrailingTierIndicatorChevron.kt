/*
 * Draws the trailing part of a list item: a tier indicator, optionally followed by a thin right
 * chevron, in one vertically centered row. The row adds its own padding to the caller's modifier.
 * A light/dark preview shows the Plus type at size S.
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
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.components.tier.compose.SumUpTierIndicator
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * As an extension on SumUpTrailingScope, it can only be called where that scope is the receiver.
 * The chevron is shown unless showChevron is false.
 */
@Composable
public fun SumUpTrailingScope.SumUpListItemTrailingTierIndicatorChevron(
    type: SumUpTierIndicatorType,
    size: SumUpTierIndicatorSize,
    modifier: Modifier = Modifier,
    showChevron: Boolean = true,
) {
    // Padding is chained after the caller's modifier, so the caller's modifiers wrap the padded
    // row. The start padding is zero, so the indicator sits flush against the leading edge.
    Row(
        modifier = modifier.padding(
            start = 0.dp,
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,

    ) {

        SumUpTierIndicator(
            type = type,
            size = size,
        )
        // When false, the spacer is dropped along with the chevron, so no gap is left after the
        // indicator.
        if (showChevron) {
            Spacer(modifier = Modifier.width(CircuitUi.Spaces.byte))
            // A null contentDescription marks the chevron as decorative. Crop fills the fixed 8 by
            // 24 dp box and trims any overflow.
            Image(
                painter = painterResource(R.drawable.sumup_ic_chevron_right_thin_24),
                contentDescription = null,
                modifier = Modifier.size(8.dp, 24.dp),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(CircuitUi.Colors.Foregrounds.normal),
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun SumUpListItemTrailingTierIndicatorChevronPreview() {
    OneDesignLanguageTheme {
        // The anonymous object supplies the SumUpTrailingScope receiver that the extension
        // function needs.
        with(object : SumUpTrailingScope {}) {
            SumUpListItemTrailingTierIndicatorChevron(
                type = SumUpTierIndicatorType.Plus,
                size = SumUpTierIndicatorSize.S,
            )
        }
    }
}
