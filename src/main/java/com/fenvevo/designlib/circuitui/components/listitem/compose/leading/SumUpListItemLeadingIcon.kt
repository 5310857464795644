/*
 * Draws the leading icon of a list item, and can only be called inside a SumUpLeadingScope because
 * both functions are extensions on it. The ImageVector overload turns the vector into a painter
 * and hands everything to the Painter overload, which does the drawing with theme spacing and a
 * fixed 24dp size. The default tint is read at the call site from the ambient content color and
 * content alpha.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * rememberVectorPainter keeps the same painter across recompositions, so the vector is not rebuilt
 * on every pass.
 */
@Composable
fun SumUpLeadingScope.SumUpListItemLeadingIcon(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    contentDescription: String? = null
) {
    SumUpListItemLeadingIcon(
        painter = rememberVectorPainter(imageVector),
        modifier = modifier,
        tint = tint,
        contentDescription = contentDescription
    )
}

@Composable
fun SumUpLeadingScope.SumUpListItemLeadingIcon(
    painter: Painter,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    contentDescription: String? = null
) {
    // Padding comes before size in the chain, so the icon itself stays 24dp and the kilo/mega
    // spacing is added around it.
    Icon(
        painter,
        contentDescription,
        modifier = modifier.padding(
            top = CircuitUi.Spaces.kilo,
            bottom = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega
        ).size(24.dp),
        tint = tint,
    )
}

@Preview(showBackground = true)
@Composable
private fun SumUpListItemLeadingIconPreview() {
    OneDesignLanguageTheme {
        // The receiver comes from SumUpLeadingScopeInstance, since the extension needs a scope to
        // call it.
        SumUpLeadingScopeInstance.SumUpListItemLeadingIcon(
            imageVector = Icons.Default.Star,
            tint = Color.Blue,
        )
    }
}
