/*
 * Wraps the view-based one-line navigation list item so it can be used from Compose, and marks it
 * deprecated in favour of SumUpListItem. The composable builds the view once through AndroidView
 * and pushes every parameter into it through setters in a fixed order on each update pass.
 * Nullable colour, drawable and click parameters are applied only when they are non-null. Two
 * private previews stack sample rows in a Column under OneDesignLanguageTheme: one varies the
 * title, status pill, divider, enabled state, inset style and tier indicator, and the other varies
 * the label weight, decoration and colour.
 */
package com.fenvevo.designlib.circuitui.compose.component

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.components.SumUpOneLineNavigationListItem
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.models.SumUpListItemStyle
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

/**
 * Compose wrapper around the [SumUpOneLineNavigationListItem] view.
 */
@Deprecated(
    message = "Please replace the current component with a new `SumUpListItem`.",
    replaceWith = ReplaceWith(
        expression = "SumUpListItem(modifier = modifier, leadingContent = {}, trailingContent = {}, content = {})",
        imports = [
            "com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem",
        ],
    ),
)
/**
 * Every parameter has a default, so callers set only what they need. An iconRes of 0 and null
 * title, label or pill text are passed straight to the view's setters, which decide how to handle
 * them.
 */
@Composable
fun SumUpOneLineNavigationListItem(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int = 0,
    iconDrawable: Drawable? = null,
    title: String? = null,
    titleColor: Color? = null,
    label: String? = null,
    labelColor: Color? = null,
    labelDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    statusPillText: String? = null,
    statusPillStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    tierIndicatorType: SumUpTierIndicatorType? = null,
    tierIndicatorSize: SumUpTierIndicatorSize = SumUpTierIndicatorSize.M,
    listItemStyle: SumUpListItemStyle = SumUpListItemStyle.Plain,
    dividerEnabled: Boolean = true,
    isEnabled: Boolean = true,
    isChevronVisible: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    // The factory lambda builds the view once from the context AndroidView supplies, while update
    // runs again on recomposition, so every setter below may be called repeatedly with unchanged
    // values. setIcon(iconRes) runs before the drawable overload, so a non-null iconDrawable is
    // always the last icon applied and wins over any resource id. A null titleColor, labelColor or
    // onClick skips its setter entirely, so the view keeps whatever it already had for that
    // property.
    AndroidView(
        modifier = modifier,
        factory = { SumUpOneLineNavigationListItem(it) },
        update = {
            it.setIcon(iconRes)

            iconDrawable?.let { drawable -> it.setIcon(drawable) }

            it.setTitle(title)
            titleColor?.let { color -> it.setTitleColor(color.toArgb()) }

            it.setLabel(label)
            it.setLabelWeight(labelWeight)
            it.setLabelDecoration(labelDecoration)
            labelColor?.let { color -> it.setLabelColor(color.toArgb()) }

            it.setStatusPill(
                statusPillText,
                statusPillStyle,
            )

            it.setDividerEnabled(dividerEnabled)

            it.setChevronVisible(isChevronVisible)

            it.setListItemStyle(listItemStyle)

            it.setTierIndicator(tierIndicatorType, tierIndicatorSize)

            it.setEnabled(isEnabled)

            onClick?.let { listener -> it.setOnClickListener { listener() } }
        },
    )
}

@SumUpPreviewLargeFont
@Composable
private fun SumUpOneLineNavigationListItemPreview() {
    OneDesignLanguageTheme {
        Column {
            // Shows the baseline row with only a title, so the other parameters keep their
            // defaults: a plain style, a visible divider and chevron, and the enabled state.
            SumUpOneLineNavigationListItem(title = "Laundry Service")
            SumUpOneLineNavigationListItem(
                title = "Laundry Service",
                label = "Right",
                statusPillText = "Status Pill",
                statusPillStyle = SumUpStatusStyle.Confirm,
            )
            // Shows a disabled row with no divider, combining isEnabled = false and dividerEnabled
            // = false with a neutral status pill.
            SumUpOneLineNavigationListItem(
                title = "Laundry Service",
                label = "Right",
                statusPillText = "Status Pill",
                statusPillStyle = SumUpStatusStyle.Neutral,
                dividerEnabled = false,
                isEnabled = false,
            )
            // Switches listItemStyle to Inset without changing the other defaults, so the style
            // difference can be compared against the first row.
            SumUpOneLineNavigationListItem(
                title = "Laundry Service",
                listItemStyle = SumUpListItemStyle.Inset,
            )
            // Shows the inset style with a Plus tier indicator at the default M size.
            SumUpOneLineNavigationListItem(
                title = "Laundry Service",
                listItemStyle = SumUpListItemStyle.Inset,
                tierIndicatorType = SumUpTierIndicatorType.Plus,
            )
            // Shows the tier indicator together with a label on the default plain style.
            SumUpOneLineNavigationListItem(
                title = "Gold Item",
                label = "Gold Label",
                tierIndicatorType = SumUpTierIndicatorType.Plus,
            )
        }
    }
}

@SumUpPreviewLargeFont
@Composable
private fun SumUpOneLineNavigationListItemLabelPreview() {
    OneDesignLanguageTheme {
        Column {
            // Only a label is set here, so setTitle receives null and the row shows the label with
            // a strike-through decoration.
            SumUpOneLineNavigationListItem(
                label = "11.15 EUR",
                labelDecoration = SumUpTextDecoration.StrikeThrough,
            )
            // Medium weight is shown next to the Bold rows below, for comparison against the
            // Regular default.
            SumUpOneLineNavigationListItem(
                label = "5.05 EUR",
                labelWeight = SumUpTextWeight.Body.Medium,
            )
            SumUpOneLineNavigationListItem(
                label = "15.25 EUR",
                labelWeight = SumUpTextWeight.Body.Bold,
            )
            SumUpOneLineNavigationListItem(
                label = "15.25 EUR",
                labelWeight = SumUpTextWeight.Body.Bold,
            )
            // labelColor goes through toArgb before it reaches the view, so Color.Magenta arrives
            // as a packed ARGB Int rather than a Compose Color.
            SumUpOneLineNavigationListItem(
                label = "Label",
                labelWeight = SumUpTextWeight.Body.Bold,
                labelColor = Color.Magenta,
            )
        }
    }
}
