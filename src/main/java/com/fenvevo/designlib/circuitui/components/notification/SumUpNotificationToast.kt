/*
 * Draws a notification toast as a Compose Row with three parts: a style icon, a column holding an
 * optional title, description and action button, and an optional dismiss icon. The main overload
 * takes a SumUpNotificationTestableToastState. The deprecated overload turns the older
 * SumUpNotificationToastState into that type with toTestableState() and passes it on.
 * rememberToastStyleTokens maps the toast style and the isBrandRefreshThemeApplied() flag to
 * background, border, text and icon colours plus an icon resource. The same flag also picks the
 * corner radius. The private preview functions render the toast with several styles, text lengths
 * and widths.
 */
package com.fenvevo.designlib.circuitui.components.notification

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.button.SumUpButtonProminence
import com.fenvevo.designlib.circuitui.components.button.compose.SumUpButton
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.extensions.testId
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Lets callers that still use the older state type keep compiling, while ReplaceWith offers the
 * IDE a rewrite to the testable overload.
 */
@Deprecated(
    message = "Use the version with SumUpNotificationTestableToastState that supports testable IDs",
    replaceWith = ReplaceWith(
        "SumUpNotificationToast(modifier = modifier, state = SumUpNotificationTestableToastState())",
    ),
)
/**
 * Does no drawing of its own. It converts the state on every recomposition and hands it to the
 * testable overload, so any visual change must be made there.
 */
@Composable
fun SumUpNotificationToast(
    modifier: Modifier = Modifier,
    state: SumUpNotificationToastState,
) {
    SumUpNotificationToast(modifier, state.toTestableState())
}

/**
 * Main renderer. The Row uses top alignment, so when the text column grows to several lines the
 * style icon and dismiss icon stay pinned to the top edge rather than being centred.
 */
@Composable
fun SumUpNotificationToast(
    modifier: Modifier = Modifier,
    state: SumUpNotificationTestableToastState,
) {
    // Read once and used for both the token mapping and the corner radius, so colours and shape
    // always follow the same theme decision.
    val isBrandRefresh = isBrandRefreshThemeApplied()

    // Tokens depend only on the style and the flag. For example, Confirm without brand refresh
    // gives a normal background with a success border, and with brand refresh a success background
    // and no border.
    val tokens = rememberToastStyleTokens(state.style, isBrandRefresh)

    // The chosen radius builds a single shape that both clip and border use, so the outline
    // follows the clipped corners exactly.
    val cornerRadius = if (isBrandRefresh) {
        CircuitUi.CornerRadius.kilo
    } else {
        CircuitUi.CornerRadius.byte
    }

    val shape = RoundedCornerShape(cornerRadius)
    // A null border colour gives a null stroke, and the row then skips the border modifier
    // entirely. This happens for every style under brand refresh and for both OnStrong styles
    // under either theme.
    val border = tokens.borderColor?.let {
        BorderStroke(CircuitUi.BorderWidth.mega, it)
    }
    // Order matters. The caller's modifier comes first, so size constraints such as fillMaxWidth
    // apply to the whole coloured box. Clip comes before background so the fill keeps the rounded
    // corners. Padding comes last so it insets the content inside the border instead of growing
    // the box outside it.
    Row(
        modifier = modifier
            .testId(state.testId)
            .clip(shape)
            .background(tokens.backgroundColor)
            .then(border?.let { Modifier.border(it, shape) } ?: Modifier)
            .padding(
                horizontal = CircuitUi.Spaces.mega,
                vertical = CircuitUi.Spaces.kilo,
            ),
        horizontalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.mega),
        verticalAlignment = Alignment.Top,
    ) {
        // contentDescription is null, so accessibility services skip the icon and the toast's
        // meaning has to come from its text.
        Icon(
            painter = painterResource(tokens.iconRes),
            contentDescription = null,
            modifier = Modifier.size(NotificationConstants.notificationIconSize),
            tint = tokens.notificationIconColor,
        )
        // weight(1f) gives the text column all the width left after the icon and dismiss box. Long
        // text therefore wraps inside the column instead of pushing the dismiss icon out of the
        // row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = CircuitUi.Spaces.byte),
            verticalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.byte),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title, description and action button are each drawn only when present. spacedBy
            // adds gaps only between children that exist, so a missing title leaves no empty gap
            // at the top.
            state.title?.let {
                // The title and description share size and colour and differ only in weight:
                // Semibold for the title, Regular for the description.
                SumUpBodyText(
                    text = it.localized,
                    modifier = Modifier.testId(it.testId),
                    color = tokens.contentColor,
                    size = SumUpTextSize.Body.M,
                    weight = SumUpTextWeight.Body.Semibold,
                )
            }
            state.description?.let {
                SumUpBodyText(
                    text = it.localized,
                    modifier = Modifier.testId(it.testId),
                    color = tokens.contentColor,
                    size = SumUpTextSize.Body.M,
                    weight = SumUpTextWeight.Body.Regular,
                )
            }
            // The button's top padding is added on top of the column's spacedBy gap, which sets it
            // further apart from the text above. Its test ID comes from the button text's testId,
            // not from the state's own testId.
            state.actionButton?.let {
                SumUpButton(
                    onClick = it.onClick,
                    modifier = Modifier
                        .testId(it.text.testId)
                        .padding(top = CircuitUi.Spaces.byte),
                    text = it.text.localized,
                    size = it.buttonSize,
                    prominence = it.buttonProminence,
                )
            }
        }
        // When dismissButton is null no box is added, and the weighted text column then reaches
        // the end of the row.
        state.dismissButton?.let {
            // The icon overrides the box's TopStart alignment with TopEnd, so any extra box size
            // becomes empty space to the icon's left and below it.
            Box(
                modifier = Modifier.size(NotificationConstants.dismissIconLayoutSize), // Layout area larger than the icon itself
                contentAlignment = Alignment.TopStart,
            ) {
                // clickable comes after size in this chain, so only the icon's own bounds respond
                // to taps. The icon takes the content colour, so it matches the text, including
                // the onStrong foreground on OnStrong styles.
                Icon(
                    modifier = Modifier
                        .testId(it.testId)
                        .align(Alignment.TopEnd)
                        .size(NotificationConstants.dismissIconSize)
                        .clickable(onClick = it.onDismissClicked),
                    painter = painterResource(R.drawable.sumup_ic_close_16),
                    contentDescription = null,
                    tint = tokens.contentColor,
                )
            }
        }
    }
}

/**
 * Builds a new ToastStyleTokens on every call without using remember. The when is an expression
 * with no else branch, so adding a style to SumUpNotificationToastStyle will not compile until a
 * matching branch is added here.
 */
@Composable
private fun rememberToastStyleTokens(
    style: SumUpNotificationToastStyle,
    isNewDesign: Boolean,
): ToastStyleTokens {
    return when (style) {
        // With brand refresh, Confirm swaps the bordered normal background for a filled success
        // background. The icon tint stays success under both themes.
        SumUpNotificationToastStyle.Confirm -> {
            ToastStyleTokens(
                backgroundColor = if (isNewDesign) {
                    CircuitUi.Colors.Backgrounds.success
                } else {
                    CircuitUi.Colors.Backgrounds.normal
                },
                borderColor = if (isNewDesign) null else CircuitUi.Colors.Borders.success,
                contentColor = CircuitUi.Colors.Foregrounds.normal,
                notificationIconColor = CircuitUi.Colors.Foregrounds.success,
                iconRes = R.drawable.sumup_ic_confirm_24,
            )
        }

        // Neutral is the only style whose icon tint also changes with the theme. With brand
        // refresh it uses the normal foreground on a subtle background; otherwise it uses the
        // accent tint on a normal background with an accent border.
        SumUpNotificationToastStyle.Neutral -> {
            ToastStyleTokens(
                backgroundColor = if (isNewDesign) {
                    CircuitUi.Colors.Backgrounds.subtle
                } else {
                    CircuitUi.Colors.Backgrounds.normal
                },
                borderColor = if (isNewDesign) null else CircuitUi.Colors.Borders.accent,
                contentColor = CircuitUi.Colors.Foregrounds.normal,
                notificationIconColor = if (isNewDesign) {
                    CircuitUi.Colors.Foregrounds.normal
                } else {
                    CircuitUi.Colors.Foregrounds.accent
                },
                iconRes = R.drawable.sumup_ic_info_24,
            )
        }

        // Follows the Confirm pattern with warning colours: a filled warning background with brand
        // refresh, or a normal background with a warning border without it.
        SumUpNotificationToastStyle.Notify -> {
            ToastStyleTokens(
                backgroundColor = if (isNewDesign) {
                    CircuitUi.Colors.Backgrounds.warning
                } else {
                    CircuitUi.Colors.Backgrounds.normal
                },
                borderColor = if (isNewDesign) null else CircuitUi.Colors.Borders.warning,
                contentColor = CircuitUi.Colors.Foregrounds.normal,
                notificationIconColor = CircuitUi.Colors.Foregrounds.warning,
                iconRes = R.drawable.sumup_ic_notify_24,
            )
        }

        // Follows the same pattern with danger colours. The icon tint stays danger under both
        // themes.
        SumUpNotificationToastStyle.Alert -> {
            ToastStyleTokens(
                backgroundColor = if (isNewDesign) {
                    CircuitUi.Colors.Backgrounds.danger
                } else {
                    CircuitUi.Colors.Backgrounds.normal
                },
                borderColor = if (isNewDesign) null else CircuitUi.Colors.Borders.danger,
                contentColor = CircuitUi.Colors.Foregrounds.normal,
                notificationIconColor = CircuitUi.Colors.Foregrounds.danger,
                iconRes = R.drawable.sumup_ic_alert_24,
            )
        }

        // OnStrong styles ignore the theme flag. They always use a strong warning background with
        // no border, and onStrong foreground for the text and dismiss icon. The style icon keeps
        // the plain warning tint.
        SumUpNotificationToastStyle.NotifyOnStrong -> {
            ToastStyleTokens(
                backgroundColor = CircuitUi.Colors.Backgrounds.Warning.onStrong,
                borderColor = null,
                contentColor = CircuitUi.Colors.Foregrounds.onStrong,
                notificationIconColor = CircuitUi.Colors.Foregrounds.warning,
                iconRes = R.drawable.sumup_ic_notify_24,
            )
        }

        // Same as NotifyOnStrong but with danger colours and the alert icon.
        SumUpNotificationToastStyle.AlertOnStrong -> {
            ToastStyleTokens(
                backgroundColor = CircuitUi.Colors.Backgrounds.Danger.onStrong,
                borderColor = null,
                contentColor = CircuitUi.Colors.Foregrounds.onStrong,
                notificationIconColor = CircuitUi.Colors.Foregrounds.danger,
                iconRes = R.drawable.sumup_ic_alert_24,
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Description",
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Description",
        ),
    )
}

/**
 * A long description checks that text wraps inside the weighted column while the icon stays
 * top-aligned.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralLongDescriptionPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Notification description with multiple lines just for testing reasons",
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralLongDescriptionNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Notification description with multiple lines just for testing reasons",
        ),
    )
}

/**
 * A long title checks that the Semibold title wraps without pushing the description or the icon
 * out of place.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralLongTitlePreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Notification title with multiple lines just for testing reasons",
            description = "Description",
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralLongTitleNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Notification title with multiple lines just for testing reasons",
            description = "Description",
        ),
    )
}

/**
 * Long title and description together show the tallest plain layout, with the icon still anchored
 * at the top.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralLongTitleAndDescriptionPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Notification title with multiple lines just for testing reasons",
            description = "Notification description with multiple lines just for testing reasons",
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNeutralLongTitleAndDescriptionNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Notification title with multiple lines just for testing reasons",
            description = "Notification description with multiple lines just for testing reasons",
        ),
    )
}

/**
 * With no title, the description becomes the first child of the column and starts right at the top
 * padding.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastAlertWithoutTitlePreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Alert,
            description = "Description",
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastAlertWithoutTitleNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Alert,
            description = "Description",
        ),
    )
}

/**
 * With no description, only the title is shown, which checks the single-line height of the toast.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastConfirmWithoutDescriptionPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Confirm,
            title = "Title",
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastConfirmWithoutDescriptionNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Confirm,
            title = "Title",
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNotifyPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Notify,
            title = "Title",
            description = "Description",
            isDismissible = false,
        ),
    )
}

@Preview
@Composable
private fun SumUpNotificationToastNotifyNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Notify,
            title = "Title",
            description = "Description",
            isDismissible = false,
        ),
    )
}

/**
 * No notificationStyle is passed here, so the style comes from the state constructor's default.
 * The action button uses Secondary prominence.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastNotifyWithActionPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            title = "Title",
            description = "Description",
            actionButton = SumUpNotificationToastState.ActionButton(
                text = "Action",
                onClick = {
                },
                buttonProminence = SumUpButtonProminence.Secondary,
            ),
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNotifyWithActionNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            title = "Title",
            description = "Description",
            actionButton = SumUpNotificationToastState.ActionButton(
                text = "Action",
                onClick = {
                },
                buttonProminence = SumUpButtonProminence.Secondary,
            ),
        ),
    )
}

/**
 * The action button here leaves prominence at the ActionButton default, which shows that default
 * on the strong warning background.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastNotifyOnStrongPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.NotifyOnStrong,
            title = "Title",
            description = "Description",
            actionButton = SumUpNotificationToastState.ActionButton(
                text = "Action",
                onClick = {
                },
            ),
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastNotifyOnStrongNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.NotifyOnStrong,
            title = "Title",
            description = "Description",
            actionButton = SumUpNotificationToastState.ActionButton(
                text = "Action",
                onClick = {
                },
            ),
        ),
    )
}

/**
 * AlertOnStrong with a Secondary action button, drawn on the strong danger background with
 * onStrong text.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastAlertOnStrongPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.AlertOnStrong,
            title = "Title",
            description = "Description",
            actionButton = SumUpNotificationToastState.ActionButton(
                text = "Action",
                onClick = {
                },
                buttonProminence = SumUpButtonProminence.Secondary,
            ),
        ),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastAlertOnStrongNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.AlertOnStrong,
            title = "Title",
            description = "Description",
            actionButton = SumUpNotificationToastState.ActionButton(
                text = "Action",
                onClick = {
                },
                buttonProminence = SumUpButtonProminence.Secondary,
            ),
        ),
    )
}

/**
 * fillMaxWidth goes through the caller's modifier, which comes before clip and background, so the
 * rounded coloured box spans the full width and the weighted text column absorbs the extra space.
 */
@PreviewLightDark
@Composable
private fun SumUpNotificationToastMaxWidthPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Description",
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

@PreviewLightDark
@Composable
private fun SumUpNotificationToastMaxWidthNewDesignPreview() {
    SumUpNotificationToast(
        state = SumUpNotificationToastState(
            notificationStyle = SumUpNotificationToastStyle.Neutral,
            title = "Title",
            description = "Description",
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}
