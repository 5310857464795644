/*
 * Renders the trailing value of a list item: a medium body text, optionally followed by a tinted
 * right chevron, laid out in a padded row. The composable is an extension on SumUpTrailingScope,
 * so it can only be called with that scope as receiver; the preview supplies it through
 * SumUpTrailingScopeInstance. Text colour, weight and decoration come from the caller, while the
 * chevron's spacing, size and tint are fixed by the theme.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * Trailing layout component for a SumUpListItem
 * Behavior:
 *  - Has a chevron as a trailing
 *
 * @param text SumUp component -- BodyM
 * @param modifier [Modifier]
 * @param textColor [Color]
 * @param textDecoration [SumUpTextDecoration]
 * @param textWeight [SumUpTextWeight.Body]
 * @param showChevron Show chevron or not
 *
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingValueChevron(
    text: String,
    modifier: Modifier = Modifier,
    textColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    textDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    textWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    showChevron: Boolean = true
) {
    // Padding is added after the caller's modifier and leaves the start side at zero, so the text
    // sits directly against whatever precedes it.
    Row(
        modifier = modifier.padding(
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Size is fixed at M, and TextAlign.End right-aligns lines when a long value wraps.
        SumUpBodyText(
            text = text,
            color = textColor,
            size = SumUpTextSize.Body.M,
            weight = textWeight,
            decoration = textDecoration,
            textAlign = TextAlign.End
        )

        // When the chevron is hidden, its spacer is dropped too, so the text ends at the row's end
        // padding.
        if (showChevron) {
            Spacer(modifier = Modifier.width(CircuitUi.Spaces.byte))
            // Crop scales the 24 dp icon to fill the 8 by 24 dp box. The tint is always the normal
            // foreground colour and does not follow textColor. A null contentDescription marks the
            // icon as decorative for accessibility.
            Image(
                painter = painterResource(
                    id = R.drawable.sumup_ic_chevron_right_thin_24
                ),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(CircuitUi.Colors.Foregrounds.normal),
                modifier = Modifier.size(
                    width = 8.dp,
                    height = 24.dp
                )
            )
        }
    }
}

@Preview
@Composable
private fun SumUpListItemTrailingValueChevronPreview() {
    OneDesignLanguageTheme {
        // Arrangement.End pushes the item to the right edge, as it would sit in a full list row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = CircuitUi.Spaces.byte),
            horizontalArrangement = Arrangement.End
        ) {
            // The with block supplies the SumUpTrailingScope receiver that the extension needs.
            with(SumUpTrailingScopeInstance) {
                SumUpListItemTrailingValueChevron(
                    modifier = Modifier,
                    text = "R2734",
                    showChevron = true
                )
            }
        }
    }
}
