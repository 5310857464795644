/*
 * Preview-only samples of the header bar variants (root, page, dialog and self-contained), plus
 * list item rows and a search field, rendered in light and dark by PreviewLightDark. Each header
 * bar sample opens OneDesignLanguageTheme first, then a layout painted with the brand background,
 * then the bar with its slot lambdas filled with fixed strings and empty click handlers. The list
 * item and text field samples take their index, selection and value from the caller and keep no
 * state of their own. Every function is private, so it is reached only through the preview and
 * sample tooling.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabelDetails
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabelStatus
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpListItemLeadingRadioButton
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineIcon
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineStyle
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Root header bar with a plain single-string headline, an avatar built from an empty list, a QR
 * end button and a search field in the middle slot. The field gets a fixed empty TextFieldValue
 * and an onValueChange that drops input, so typing in the preview never changes the field.
 */
@Composable
@Sample
@PreviewLightDark
private fun SumUpRootHeaderBarSample() {
    OneDesignLanguageTheme {
        Column {
            // Make background of invisible Header Bar visible in Preview for samples documentation
            Box(modifier = Modifier.fillMaxWidth().background(CircuitUi.Colors.Backgrounds.brand.normal)) {
                // headline takes a SumUpTopRowTitle built from one string, while subline is a raw
                // String. The navigation, trailing and middleContent slots are composable lambdas
                // that the bar composes itself.
                SumUpRootHeaderBar(
                    headline = SumUpTopRowTitle("Store name"),
                    subline = "Hello, Alex Sample",
                    navigation = { SumUpHeaderNavigationAvatar(emptyList()) },
                    trailing = {
                        SumUpRootHeaderBarEndButton(
                            icon = SumUpRootHeaderBarIcon.QR,
                            onClick = { /* handle click */ },
                        )
                    },
                    middleContent = {
                        SumUpMiddleTextField(
                            value = TextFieldValue(""),
                            onValueChange = {},
                        )
                    },
                )
            }
        }
    }
}

/**
 * Same root header bar as the sample above, except the headline is a SumUpTopRowTitleImpl with
 * both title and subtitle and Alignment.CenterHorizontally. Comparing the two previews shows how
 * the top row lays out a two-line, centered headline.
 */
@Composable
@Sample
@PreviewLightDark
private fun SumUpRootHeaderBarTopRowContentSample() {
    OneDesignLanguageTheme {
        Column {
            // Make background of invisible Header Bar visible in Preview for samples documentation
            Box(modifier = Modifier.fillMaxWidth().background(CircuitUi.Colors.Backgrounds.brand.normal)) {
                SumUpRootHeaderBar(
                    headline = SumUpTopRowTitleImpl(
                        title = "Multiline",
                        subtitle = "Subtitle",
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ),
                    subline = "Hello, Alex Sample",
                    navigation = { SumUpHeaderNavigationAvatar(emptyList()) },
                    trailing = {
                        SumUpRootHeaderBarEndButton(
                            icon = SumUpRootHeaderBarIcon.QR,
                            onClick = { /* handle click */ },
                        )
                    },
                    middleContent = {
                        SumUpMiddleTextField(
                            value = TextFieldValue(""),
                            onValueChange = {},
                        )
                    },
                )
            }
        }
    }
}


/**
 * Page header bar whose trailing slot holds a text end button instead of an icon. The button's
 * label is passed by position and its click handler as the trailing lambda. The search field sets
 * a placeholder in addition to the value.
 */
@Sample
@PreviewLightDark
@Composable
private fun SumUpPageHeaderBarSample() {
    OneDesignLanguageTheme {
        Column {
            // Make background of invisible Header Bar visible in Preview for samples documentation
            val subtitle = "accounting@company.example"
            Box(modifier = Modifier.fillMaxWidth().background(CircuitUi.Colors.Backgrounds.brand.normal)) {
                SumUpPageHeaderBar(
                    headline = SumUpTopRowTitle("Recipients"),
                    subline = subtitle,
                    trailing = {
                        SumUpPageHeaderBarEndButton("Bulk payout") {
                            //handle button click here
                        }
                    },
                    middleContent = {
                        SumUpMiddleTextField(
                            value = TextFieldValue(subtitle),
                            onValueChange = { },
                            placeholder = "Recipient search...",
                        )
                    },
                )
            }
        }
    }
}

/**
 * Same structure as the page header bar sample above, with only the headline, subline, button
 * label and placeholder strings changed. A change to one of these two samples' layout usually
 * needs the same change in the other.
 */
@Sample
@PreviewLightDark
@Composable
private fun SumUpPageHeaderBarTopRowContentSample() {
    OneDesignLanguageTheme {
        Column {
            // Make background of invisible Header Bar visible in Preview for samples documentation
            val subtitle = "October 2024"
            Box(modifier = Modifier.fillMaxWidth().background(CircuitUi.Colors.Backgrounds.brand.normal)) {
                SumUpPageHeaderBar(
                    headline = SumUpTopRowTitle("Payouts"),
                    subline = subtitle,
                    trailing = {
                        SumUpPageHeaderBarEndButton("Export") {
                            //handle button click here
                        }
                    },
                    middleContent = {
                        SumUpMiddleTextField(
                            value = TextFieldValue(subtitle),
                            onValueChange = { },
                            placeholder = "Payout search...",
                        )
                    },
                )
            }
        }
    }
}

/**
 * Dialog header bar followed by a segmented control. The brand background and 8.sdp top padding
 * sit on the Column itself, so they cover both children stacked in it: the bar first, then the
 * segments.
 */
@Sample
@PreviewLightDark
@Composable
private fun SumUpDialogHeaderBarSample() {
    OneDesignLanguageTheme {
        // Make background of invisible Header Bar visible in Preview for samples documentation
        Column(Modifier.background(CircuitUi.Colors.Backgrounds.brand.normal).padding(top = 8.sdp)) {
            // Dialog headers take no subline or middle slot here. The trailing end button combines
            // a text label with the Confirm icon.
            SumUpDialogHeaderBar(
                headline = SumUpTopRowTitle("Sale details"),
                trailing = {
                    SumUpDialogHeaderBarEndButton(
                        label = "1234.00",
                        icon = SumUpDialogHeaderBarEndIcon.Confirm,
                        onClick = {
                            // handle click
                        },
                    )
                },
            )
            // selectedIndex is fixed at 0 and onSegmentSelected ignores its argument, so the
            // highlighted segment never changes in the preview. The horizontal padding applies
            // only to the segmented control, not to the bar above it.
            SumUpSegmentedAction(
                selectedIndex = 0,
                onSegmentSelected = {},
                modifier = Modifier.padding(horizontal = 16.sdp),
            ) {
                // Segments are declared by calling segment() inside the trailing builder lambda,
                // one call per label.
                segment("My sales")
                segment("All sales")
            }
        }
    }
}

/**
 * Self-contained header bar with only a back navigation and a modal hide button and no title. The
 * Box has no fillMaxWidth, so the brand background is only as wide as the bar measures itself.
 */
@Sample
@PreviewLightDark
@Composable
private fun SumUpSelfContainedHeaderBarSample() {
    OneDesignLanguageTheme {
        Column {
            // Make background of invisible Header Bar visible in Preview for samples documentation
            Box(modifier = Modifier.background(CircuitUi.Colors.Backgrounds.brand.normal)) {
                SumUpSelfContainedHeaderBar(
                    navigation = { SumUpHeaderNavigationBack(onClick = {}) },
                    trailing = { SumUpModalHideButton(onClick = {}) },
                )
            }
        }
    }
}

/**
 * Same as the self-contained sample above, plus a topRowTitle with a title, a subtitle and
 * centered alignment. Here the title is passed as topRowTitle, not as headline like the other
 * bars.
 */
@Sample
@PreviewLightDark
@Composable
private fun SumUpSelfContainedHeaderBarTopRowContentSample() {
    OneDesignLanguageTheme {
        Column {
            // Make background of invisible Header Bar visible in Preview for samples documentation
            Box(modifier = Modifier.background(CircuitUi.Colors.Backgrounds.brand.normal)) {
                SumUpSelfContainedHeaderBar(
                    navigation = { SumUpHeaderNavigationBack(onClick = {}) },
                    trailing = { SumUpModalHideButton(onClick = {}) },
                    topRowTitle = SumUpTopRowTitleImpl(
                        title = "Multiline",
                        subtitle = "Subtitle",
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ),
                )
            }
        }
    }
}

/**
 * List row for a sale: the label is built from index + 1, so index 0 shows "Sale #1". The status
 * line uses the Confirm icon and style plus a details line. The trailing slot is an empty lambda
 * and withChevron is true.
 */
@Sample
@Composable
private fun SaleListItem(index: Int) {
    SumUpListItem(
        content = {
            // Content slot: top leading bottom
            SumUpListItemContentLabelStatus(
                label = "Sale #${index + 1}",
                status = "Successful",
                statusIcon = SumUpStatusLineIcon.Confirm,
                statusStyle = SumUpStatusLineStyle.Confirm,
                details = "Details",
            )
        },
        leading = {
            // Leading slot: top leading bottom
            Box(Modifier.minHeight(24.sdp).padding(top = 12.sdp)) { // default label typography
                // The leading icon sits in a Box with a 24.sdp minimum height and 12.sdp top
                // padding. These values line up with the label typography noted on the Box.
                SumUpListItemLeadingVisual(
                    icon = SumUpCommerceIcon.Card,
                )
            }
        },
        trailing = {
            // Trailing slot: top leading bottom
        },
        withChevron = true,
    )
}

/**
 * Payout row: label "Payout #n" with n = index + 1. statusIcon is null, so the status line has the
 * Confirm style but no icon, and no details argument is passed. The leading icon sits in the same
 * sized Box as the sale row.
 */
@Sample
@Composable
private fun PayoutListItem(index: Int) {
    SumUpListItem(
        content = {
            // Content slot: top leading bottom
            SumUpListItemContentLabelStatus(
                label = "Payout #${index + 1}",
                status = "Paid out",
                statusIcon = null,
                statusStyle = SumUpStatusLineStyle.Confirm,
            )
        },
        leading = {
            // Leading slot: top leading bottom
            Box(Modifier.minHeight(24.sdp).padding(top = 12.sdp)) { // default label typography
                SumUpListItemLeadingVisual(
                    icon = SumUpMoneyIcon.Money,
                )
            }
        },
        trailing = {
            // Trailing slot: top leading bottom
        },
        withChevron = true,
    )
}

/**
 * Row with a label and details only. The leading slot is an empty lambda, and no trailing argument
 * is passed, so that slot keeps the list item's default.
 */
@Sample
@Composable
private fun SelectableListItem(index: Int) {
    SumUpListItem(
        content = {
            SumUpListItemContentLabelDetails(
                label = "Item #${index + 1}",
                details = "Details",
            )
        },
        leading = {
            // Leading slot: top leading bottom
        },
        withChevron = true,
    )
}

/**
 * The caller owns selection: selected and onClick go straight to the leading radio button. The
 * button changes only when the caller recomposes this row with a new selected value.
 */
@Sample
@Composable
private fun RecipientListItem(index: Int, selected: Boolean, onClick: () -> Unit) {
    SumUpListItem(
        content = {
            // Content slot: top leading bottom
            SumUpListItemContentLabelDetails(
                label = "Recipient #${index + 1}",
                details = "Details",
            )
        },
        leading = {
            // Leading slot: top leading bottom
            SumUpListItemLeadingRadioButton(
                selected = selected,
                onClick = onClick
            )
        },
        withChevron = true,
    )
}

/**
 * Caller-controlled text field: value and onValueChange are passed through unchanged, so the text
 * only updates if the caller stores what onValueChange receives. The modifier is forwarded to the
 * TextField.
 */
@Sample
@Composable
private fun PayoutSearchTextField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // The hint text is placed in the leadingIcon slot, not in the placeholder, so it stays visible
    // even when the value is not empty. The focused, unfocused and disabled container colors are
    // the same, so the field's background does not change with focus or enabled state.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        leadingIcon = {
            SumUpText(
                text = "Payout search...",
                textStyle = SumUpTextStyle.Paragraph_L,
                colorStyle = SumUpColorStyle.Highlight,
            )
        },
        colors = TextFieldDefaults.colors(
            focusedContainerColor = CircuitUi.Colors.Backgrounds.normal,
            unfocusedContainerColor = CircuitUi.Colors.Backgrounds.normal,
            disabledContainerColor = CircuitUi.Colors.Backgrounds.normal,
        ),
    )
}
