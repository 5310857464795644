/*
 * Draws the leading image of a list item, scoped to SumUpLeadingScope like the leading icon. It
 * uses the same theme padding but a 48dp square, and crops by default so the painter fills that
 * square.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

@Composable
fun SumUpLeadingScope.SumUpListItemLeadingImage(
    painter: Painter,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Padding comes before size, so the image area stays 48dp. Unlike the icon, no tint is
    // applied, so the painter's own colors are shown.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier.padding(
            top = CircuitUi.Spaces.kilo,
            bottom = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega
        ).size(48.dp),
        contentScale = contentScale
    )
}

@Preview
@Composable
private fun SumUpListItemLeadingImagePreview() {
    OneDesignLanguageTheme {
        // Only a Painter is accepted here, so the preview wraps the Star vector with
        // rememberVectorPainter.
        SumUpLeadingScopeInstance.SumUpListItemLeadingImage(
            painter = rememberVectorPainter(Icons.Default.Star),
        )
    }
}
