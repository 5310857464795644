/*
 * Exposes a view-based multi-line navigation list item to Jetpack Compose by hosting it in
 * AndroidView and pushing the composable's parameters into the view. The factory builds the view
 * once from the host Context. The update block reruns whenever a captured parameter changes and
 * applies icons, texts, colors, styles, status elements, divider, trailing area, tier indicator
 * and click listener in a fixed sequence. Optional colors, drawables and the click listener are
 * applied only when non-null, so a null in a later pass makes no call and leaves whatever the view
 * already holds. The private previews render common parameter combinations in light and dark
 * themes.
 */
package com.fenvevo.designlib.circuitui.compose.component

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.viewinterop.AndroidView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpMultiLineNavigationListItem
import com.fenvevo.designlib.circuitui.components.SumUpStatusLine
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.models.SumUpListItemStyle
import com.fenvevo.designlib.circuitui.models.SumUpMultilineContentStyle
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

/**
 * Multi-line Navigation ListItem
 *
 * Note: Multi-line Navigation ListItem is deprecated, please use SumUpListItem
 *
 * @param modifier the modifier to be applied to the layout
 * @param iconRes optional primary icon resource
 * @param iconDrawable optional primary icon drawable
 * @param title optional title
 * @param titleColor custom color for the title
 * @param label text label in the trailing area
 * @param onClick optional listener for click action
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
@Composable
fun SumUpMultiLineNavigationListItem(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int = 0,
    iconDrawable: Drawable? = null,
    title: String? = null,
    titleColor: Color? = null,
    label: String? = null,
    labelColor: Color? = null,
    labelDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    isLabelChevronVisible: Boolean = true,
    detail: String? = null,
    detailColor: Color? = null,
    detailDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    detailWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    description: String? = null,
    descriptionColor: Color? = null,
    @DrawableRes secondaryIconRes: Int = 0,
    secondaryIconDrawable: Drawable? = null,
    contentStyle: SumUpMultilineContentStyle = SumUpMultilineContentStyle.PAIR,
    statusPillText: String? = null,
    statusPillStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    statusPillEndText: String? = null,
    statusPillEndStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    statusLineText: String? = null,
    statusLineStyle: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    tierIndicatorType: SumUpTierIndicatorType? = null,
    tierIndicatorSize: SumUpTierIndicatorSize = SumUpTierIndicatorSize.M,
    listItemStyle: SumUpListItemStyle = SumUpListItemStyle.Plain,
    statusLineIcon: SumUpStatusLine.Icon? = null,
    isDividerVisible: Boolean = true,
    isTrailingVisible: Boolean = true,
    isMultilineDescription: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // Compose may call update many times with identical values, so every setter used here must
    // accept repeated calls without side effects such as stacking listeners or restarting
    // animations.
    AndroidView(
        factory = { SumUpMultiLineNavigationListItem(it) },
        modifier = modifier,
        update = { listItem ->
            listItem.setIcon(iconRes)
            if (iconDrawable != null) {
                // The resource id is always applied first and the drawable afterwards, so when
                // both are given the drawable is the last call and wins; with the defaults,
                // setIcon receives 0 and no drawable call follows.
                listItem.setIcon(iconDrawable)
            }
            listItem.setSecondaryImage(secondaryIconRes)
            if (secondaryIconDrawable != null) {
                // Same precedence as the primary icon: a non-null secondaryIconDrawable is set
                // after secondaryIconRes and overrides it.
                listItem.setSecondaryImage(secondaryIconDrawable)
            }
            listItem.setTitle(title)
            if (titleColor != null) {
                // Compose Color is packed into an ARGB Int with toArgb because the view setter
                // takes an Int. A null titleColor skips the call, so the view keeps its current
                // title color rather than being reset.
                listItem.setTitleColor(titleColor.toArgb())
            }
            listItem.setDescription(description)
            if (descriptionColor != null) {
                // Applied after setDescription. A null descriptionColor leaves the view's existing
                // description color in place.
                listItem.setDescriptionColor(descriptionColor.toArgb())
            }
            listItem.isMultilineDescription = isMultilineDescription
            listItem.setLabel(label)
            listItem.setLabelWeight(labelWeight)
            listItem.setLabelDecoration(labelDecoration)
            listItem.setLabelChevronVisibility(isLabelChevronVisible)
            if (labelColor != null) {
                // The label color is set after text, weight, decoration and chevron visibility.
                // For example, the label customization preview passes the theme danger color here,
                // converted to ARGB like the other colors.
                listItem.setLabelColor(labelColor.toArgb())
            }
            listItem.setDetail(detail)
            listItem.setDetailWeight(detailWeight)
            listItem.setDetailDecoration(detailDecoration)
            if (detailColor != null) {
                // Detail mirrors the label handling: text, weight and decoration are always set,
                // and the color only when one is supplied.
                listItem.setDetailColor(detailColor.toArgb())
            }
            listItem.setContentStyle(contentStyle)
            listItem.setListItemStyle(listItemStyle)
            listItem.setStatusPill(statusPillText, statusPillStyle)
            listItem.setStatusPillEnd(statusPillEndText, statusPillEndStyle)
            listItem.setStatusLine(statusLineText, statusLineIcon, statusLineStyle)
            listItem.setDividerVisibility(isDividerVisible)
            listItem.setTrailingVisibility(isTrailingVisible)

            listItem.setTierIndicator(tierIndicatorType, tierIndicatorSize)
            if (onClick != null) {
                // A fresh listener wrapping the current onClick is installed on each update pass
                // that has one. When onClick is null, setOnClickListener is not called at all, so
                // the view's listener is left as it was.
                listItem.setOnClickListener { onClick() }
            }
        },
    )
}

/**
 * Smallest configuration: only title and label are given, so chevron, divider and trailing area
 * use their defaults of true, and contentStyle stays PAIR.
 */
@PreviewLightDark
@Composable
private fun MultilineNavigationSimplePreview() {
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Navigation: Multi-line",
        label = "Label",
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationIconLabelDescPreview() {
    // Adds a leading icon by resource id and a description under the title.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        iconRes = R.drawable.sumup_ic_sumup_card_24,
        title = "Navigation: Multi-line, icon, description",
        label = "Label",
        description = "Description",
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationIconLabelStatusLinePreview() {
    // Combines a detail text with a status line whose style and icon both use Confirm.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        iconRes = R.drawable.sumup_ic_sumup_card_24,
        title = "Navigation: Multi-line, icon, status line",
        label = "Label",
        detail = "Detail",
        statusLineText = "Status line",
        statusLineStyle = SumUpStatusStyle.Confirm,
        statusLineIcon = SumUpStatusLine.Icon.Confirm,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationLabelDescStatusPreview() {
    // Same status line shape as the previous preview but with Alert style and icon and no leading
    // icon.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Navigation: Multi-line,desc, status line",
        label = "Label",
        description = "Description",
        statusLineText = "Status line",
        statusLineStyle = SumUpStatusStyle.Alert,
        statusLineIcon = SumUpStatusLine.Icon.Alert,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationLabelNoStatusIconPreview() {
    // Passes a null statusLineIcon explicitly, so setStatusLine receives only text and Neutral
    // style.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Navigation: Multi-line,desc, status line",
        label = "Label",
        statusLineText = "Status line without icon",
        statusLineStyle = SumUpStatusStyle.Neutral,
        statusLineIcon = null,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationLabelDescIconSecondaryPreview() {
    // Uses the same drawable for both the leading icon and the secondary image to show both slots
    // at once.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        iconRes = R.drawable.sumup_ic_sumup_card_24,
        title = "Navigation: Multi-line, icon, description",
        label = "Label",
        description = "Description",
        secondaryIconRes = R.drawable.sumup_ic_sumup_card_24,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationTrailingInvisiblePreview() {
    // isTrailingVisible false is passed to setTrailingVisibility while a label is still set,
    // showing the label hidden along with the trailing area.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Navigation: Multi-line, description",
        label = "Label",
        description = "Description",
        isTrailingVisible = false,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationPairPreview() {
    // Switches contentStyle to PAIR_INVERTED with no label and the trailing area hidden, so only
    // title and description remain.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Navigation: Multi-line, description, pair",
        description = "Description",
        contentStyle = SumUpMultilineContentStyle.PAIR_INVERTED,
        isTrailingVisible = false,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationTierIndicatorPreview() {
    // Sets a Plus tier indicator at size M, which is also the default size, next to a leading
    // icon.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        iconRes = R.drawable.sumup_ic_sumup_card_24,
        title = "Navigation: Multi-line, description",
        description = "Description",
        tierIndicatorType = SumUpTierIndicatorType.Plus,
        tierIndicatorSize = SumUpTierIndicatorSize.M,
    )
}

@PreviewLightDark
@Composable
private fun MultilineNavigationLabelCustomizationPreview() {
    // Label and detail both use the theme danger color. The label is semibold and the detail
    // amount is struck through to show per-text customization.
    SumUpMultiLineNavigationListItem(
        modifier = Modifier.fillMaxWidth(),
        title = "Navigation: Multi-line, label customization",
        labelColor = CircuitUi.Colors.Foregrounds.danger,
        labelWeight = SumUpTextWeight.Body.Semibold,
        label = "Failed",
        detail = "100.00 EUR",
        detailColor = CircuitUi.Colors.Foregrounds.danger,
        detailDecoration = SumUpTextDecoration.StrikeThrough,
        description = "Description",
    )
}
