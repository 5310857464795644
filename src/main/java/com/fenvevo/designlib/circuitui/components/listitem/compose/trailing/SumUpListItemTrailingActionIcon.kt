/*
 * Draws the trailing action of a list item: an optional body-text label followed by a 24 dp icon,
 * packed against the end of a row. The label and the gap after it appear only when the label has
 * text, so the icon alone sits flush at the end. Both preview functions render inside the design
 * theme and a Surface, once in light and once in night mode, first with the icon alone and then
 * with a label.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * The default tint is the ambient content color with the ambient alpha applied. The receiver
 * limits calls to trailing-slot code, and the previews supply it through with(SumUpTrailingScopeInstance).
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingActionIcon(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    iconTint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    iconContentDescription: String? = null,
    label: String? = null,
    labelColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    labelDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
) {
    // height(IntrinsicSize.Min) gives the row the smallest intrinsic height of its tallest child,
    // so the label and icon share one height and CenterVertically aligns them. Padding is kilo on
    // top and bottom and mega at the end, with none at the start.
    Row(
        modifier = modifier
            .padding(
                top = CircuitUi.Spaces.kilo,
                bottom = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega,
            )
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // isNullOrEmpty treats null and "" the same, so both skip the label and spacer; it also
        // smart-casts label to String for the text argument below.
        if (!label.isNullOrEmpty()) {
            // weight(1F, false) measures the label after the unweighted spacer and icon and caps
            // it at the width they leave, without stretching it to fill that width, so a long
            // label cannot push the icon out of the row.
            SumUpBodyText(
                text = label,
                modifier = Modifier.weight(1F, false),
                color = labelColor,
                size = SumUpTextSize.Body.M,
                weight = labelWeight,
                decoration = labelDecoration,
                textAlign = TextAlign.End,
            )

            Spacer(modifier = Modifier.width(CircuitUi.Spaces.byte))
        }

        // The icon stays 24 dp whether or not a label is shown; a null iconContentDescription
        // gives it no accessibility description.
        Icon(
            modifier = Modifier.size(24.dp),
            imageVector = imageVector,
            contentDescription = iconContentDescription,
            tint = iconTint,
        )
    }
}

@Preview(showBackground = true)
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
@Composable
private fun SumUpListItemTrailingActionIconPreview() {
    OneDesignLanguageTheme {
        Surface {
            with(SumUpTrailingScopeInstance) {
                SumUpListItemTrailingActionIcon(
                    imageVector = Icons.Default.MoreVert,
                    iconContentDescription = "Show more",
                )
            }
        }
    }
}

/**
 * No iconContentDescription is passed here, so only the label text describes the action.
 */
@Preview(showBackground = true)
@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
@Composable
private fun SumUpListItemTrailingActionIconAndLabelPreview() {
    OneDesignLanguageTheme {
        Surface {
            with(SumUpTrailingScopeInstance) {
                SumUpListItemTrailingActionIcon(
                    imageVector = Icons.Default.MoreVert,
                    label = "All My Cards",
                )
            }
        }
    }
}
