/*
 * Renders the trailing slot of a list item as a right-aligned value line, optionally followed by a
 * chevron icon, with a smaller details line below it. The function is an extension on
 * SumUpTrailingScope, so it can only be called where that scope is the receiver, such as inside a
 * SumUpListItem trailingContent lambda. The showChevron flag controls two things: whether the icon
 * is drawn and how far the details text is pushed in from the end. The three previews cover the
 * chevron with details, no chevron, and details set to null.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import android.content.res.Configuration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabelDetails
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * The outer Row applies kilo padding above and below and mega padding at the end on top of any
 * caller modifier. Value text is medium body size and details text is small body size, and each
 * has its own colour, weight and decoration parameters.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingValueDetailsChevron(
    value: String,
    details: String?,
    modifier: Modifier = Modifier,
    valueTextColor: Color = CircuitUi.Colors.Foregrounds.normal,
    valueTextDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    valueTextWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Semibold,
    detailsTextColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    detailsTextDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    detailsTextWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    showChevron: Boolean = true,
) = Row(
    modifier = modifier.padding(
        top = CircuitUi.Spaces.kilo,
        bottom = CircuitUi.Spaces.kilo,
        end = CircuitUi.Spaces.mega
    )
) {
    // End alignment keeps the value row and the details text flush right even when their widths
    // differ.
    Column(horizontalAlignment = Alignment.End) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SumUpBodyText(
                text = value,
                color = valueTextColor,
                size = SumUpTextSize.Body.M,
                weight = valueTextWeight,
                decoration = valueTextDecoration,
                textAlign = TextAlign.End
            )

            // With showChevron set, a spacer of width bit and a 16dp icon follow the value. The
            // null contentDescription marks the icon as decorative for accessibility services.
            if (showChevron) {
                Spacer(modifier = Modifier.width(CircuitUi.Spaces.bit))
                Icon(
                    painter = painterResource(R.drawable.sumup_ic_chevron_right_16),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        }

        // A null details value becomes an empty string, so the details text is still composed and
        // still takes its 2dp top and bottom padding. When the chevron is shown, the 20dp end
        // padding moves the details text in from the edge so it sits under the value text rather
        // than under the icon.
        SumUpBodyText(
            text = details.orEmpty(),
            color = detailsTextColor,
            size = SumUpTextSize.Body.S,
            weight = detailsTextWeight,
            decoration = detailsTextDecoration,
            textAlign = TextAlign.End,
            modifier = Modifier.padding(
                top = 2.dp,
                bottom = 2.dp,
                end = if (showChevron) 20.dp else 0.dp
            )
        )
    }
}

/**
 * Uses the defaults: the chevron is shown and the details text has 20dp of end padding.
 */
@Preview(name = "Light Mode")
@Preview("Dark Mode", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SumUpListItemTrailingValueDetailsChevronPreview() = OneDesignLanguageTheme {
    SumUpListItem(
        trailingContent = {
            SumUpListItemTrailingValueDetailsChevron(
                value = "-SEK 300.00",
                details = "Read only"
            )
        },
    ) { SumUpListItemContentLabel(label = "Item N") }
}

/**
 * With showChevron false, no icon is drawn and the details end padding drops to 0dp, so both text
 * lines end at the same edge.
 */
@Preview(name = "Light Mode")
@Preview("Dark Mode", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SumUpListItemTrailingValueDetailsPreview() = OneDesignLanguageTheme {
    SumUpListItem(
        trailingContent = {
            SumUpListItemTrailingValueDetailsChevron(
                value = "-SEK 300.00",
                details = "Read only",
                showChevron = false
            )
        },
    ) { SumUpListItemContentLabelDetails(label = "Item N", details = "Comment") }
}

/**
 * Passing null for details still lays out an empty details line beneath the value.
 */
@Preview(name = "Light Mode")
@Preview("Dark Mode", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SumUpListItemTrailingValueWithoutDetailsChevronPreview() = OneDesignLanguageTheme {
    SumUpListItem(
        trailingContent = {
            SumUpListItemTrailingValueDetailsChevron(
                value = "-SEK 300.00",
                details = null
            )
        },
    ) { SumUpListItemContentLabelDetails(label = "Item N", details = "Comment") }
}
