/*
 * Draws a 32 by 24 dp leading image for a list item, plus light and dark previews. It is declared
 * as an extension on SumUpLeadingScope, so it can only be called where that receiver is available.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Description text is optional and defaults to null, which leaves the image without an
 * accessibility label.
 */
@Composable
fun SumUpLeadingScope.SumUpListItemLeadingCardScheme(
    painter: Painter,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // Padding is chained before size, so the drawn image stays 32 by 24 dp and the kilo top and
    // bottom and mega end spaces are added around it.
    Image(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier
            .padding(
                top = CircuitUi.Spaces.kilo,
                bottom = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega
            )
            .size(width = 32.dp, height = 24.dp)
    )
}

/**
 * The two previews render the same content, once in the default mode and once in night mode on a
 * fixed dark background.
 */
@Preview(showBackground = true)
@Preview(showBackground = true, backgroundColor = 0xFF232428, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SumUpListItemLeadingCardSchemePreview() {
    OneDesignLanguageTheme {
        Surface {
            // SumUpLeadingScopeInstance supplies the receiver this extension needs outside a real
            // list item.
            SumUpLeadingScopeInstance.SumUpListItemLeadingCardScheme(
                painter = painterResource(id = R.drawable.ic_card_scheme_example)
            )
        }
    }
}
