/*
 * Draws a tier type's illustration at the fixed dp size that the type reports for the given size,
 * positioned inside a Box by indicatorAlignment, and previews it at two sizes.
 */
package com.fenvevo.designlib.circuitui.components.tier.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

@Composable
fun SumUpTierIndicator(
    type: SumUpTierIndicatorType,
    size: SumUpTierIndicatorSize,
    modifier: Modifier = Modifier,
    indicatorAlignment: Alignment = Alignment.TopStart,
    contentDescription: String? = null,
) {
    // The caller's modifier sizes the Box, not the image, so the alignment only moves the image
    // when the Box is larger than it.
    Box(
        modifier = modifier,
        contentAlignment = indicatorAlignment,
    ) {
        Image(
            painter = painterResource(type.illustrationResourceId),
            contentDescription = contentDescription,
            modifier = Modifier.width(type.getWidth(size)).height(type.getHeight(size)),
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SumUpTierIndicatorPreview() = OneDesignLanguageTheme {
    // Stacks the S and M sizes vertically to compare them; L is not shown.
    Column {
        SumUpTierIndicator(
            type = SumUpTierIndicatorType.Plus,
            size = SumUpTierIndicatorSize.S,
        )
        SumUpTierIndicator(
            type = SumUpTierIndicatorType.Plus,
            size = SumUpTierIndicatorSize.M,
        )
    }
}
