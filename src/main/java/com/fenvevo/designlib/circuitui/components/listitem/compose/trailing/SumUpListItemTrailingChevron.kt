/*
 * Shows a decorative chevron image at the trailing edge of a list item, padded and tinted from
 * CircuitUi theme values. The preview wraps it in OneDesignLanguageTheme so those theme values
 * resolve.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

@Composable
internal fun SumUpTrailingScopeInstance.SumUpListItemTrailingChevron(modifier: Modifier = Modifier) {
    // A null contentDescription makes accessibility services treat the icon as decorative. Padding
    // comes before size, so the 8 by 24 dp box is the drawn area and the theme spaces add around
    // it. ContentScale.Crop fills that narrow box and clips any part of the drawable that
    // overflows it.
    Image(
        painter = painterResource(id = R.drawable.sumup_ic_chevron_right_thin_24),
        contentDescription = null,
        modifier = modifier
            .padding(
                top = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.kilo,
            )
            .size(width = 8.dp, height = 24.dp),
        contentScale = ContentScale.Crop,
        colorFilter = ColorFilter.tint(CircuitUi.Colors.Foregrounds.normal)
    )
}

@Preview
@Composable
private fun SumUpListItemTrailingChevronPreview() {
    OneDesignLanguageTheme {
        SumUpTrailingScopeInstance.SumUpListItemTrailingChevron()
    }
}
