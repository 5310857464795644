/*
 * Draws the header row of a stories viewer: an optional decorative icon with a title, then a
 * play/pause toggle and a close button, all tinted from one theme color attribute. The caller owns
 * playback state. isStoryPlaying picks the icon, label and callback for the single toggle, and the
 * header never flips that flag itself. Two previews cover the titled-and-playing and
 * untitled-and-paused cases.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.PreviewLightDark

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesAccessibilityLabels
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesHeaderTheme
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesHeaderUiModel
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

/**
 * All three callbacks default to no-ops, so an unwired button still renders and clicks do nothing;
 * the toggle icon only changes when the caller recomposes with a new isStoryPlaying.
 */
@Composable
internal fun SumUpStoriesHeader(
    headerUiModel: SumUpStoriesHeaderUiModel?,
    headerTheme: SumUpStoriesHeaderTheme,
    isStoryPlaying: Boolean,
    accessibilityLabels: SumUpStoriesAccessibilityLabels,
    modifier: Modifier = Modifier,
    onPauseClick: () -> Unit = {},
    onPlayClick: () -> Unit = {},
    onCloseClick: () -> Unit = {},
) {
    // The icon and title are only shown when the model has a non-empty title
    val model = headerUiModel?.let { if (it.title.isEmpty()) null else it }

    // The button shows the action a click would take. For example, isStoryPlaying = true gives the
    // pause icon, the pause description and onPauseClick.
    val playPauseState: PlayPauseButtonState =
        if (isStoryPlaying) {
            PlayPauseButtonState(
                iconResId = R.drawable.sumup_ic_pause_16,
                contentDescription = accessibilityLabels.pauseButtonContentDescription,
                onClick = onPauseClick,
            )
        } else {
            PlayPauseButtonState(
                iconResId = R.drawable.sumup_ic_play_16,
                contentDescription = accessibilityLabels.playButtonContentDescription,
                onClick = onPlayClick,
            )
        }

    // With a title, its weight fills the free width and End arrangement has no visible effect;
    // without one, the buttons are packed against the end edge.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        model?.let {
            // The icon is decorative, so its semantics are cleared and a screen reader announces
            // only the title text.
            Icon(
                painter = painterResource(it.iconResId),
                contentDescription = null,
                modifier = Modifier.clearAndSetSemantics {},
                tint = colorFromAttr(headerTheme.titleColorResId),
            )
            Spacer(modifier = Modifier.width(CircuitUi.Spaces.byte))
            // weight(1f) is measured after the fixed-size siblings, so a long title gets less room
            // while the two buttons keep their full size.
            SumUpBodyText(
                text = it.title,
                modifier = Modifier.weight(1f),
                color = colorFromAttr(headerTheme.titleColorResId),
                size = SumUpTextSize.Body.M,
                weight = SumUpTextWeight.Body.Semibold,
            )
        }

        // This gap is drawn even when the title is hidden, so it stays as leading space before the
        // buttons.
        Spacer(modifier = Modifier.width(CircuitUi.Spaces.kilo))

        // One button serves both actions; its click handler is whichever callback playPauseState
        // selected for this composition.
        IconButton(onClick = playPauseState.onClick) {
            Icon(
                painter = painterResource(playPauseState.iconResId),
                contentDescription = playPauseState.contentDescription,
                tint = colorFromAttr(headerTheme.titleColorResId),
            )
        }

        // The close button is shown in every state, including when there is no header model.
        IconButton(onClick = onCloseClick) {
            Icon(
                painter = painterResource(R.drawable.sumup_ic_close_16),
                contentDescription = accessibilityLabels.closeButtonContentDescription,
                tint = colorFromAttr(headerTheme.titleColorResId),
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun SumUpStoriesHeaderWithTitlePreview() {
    OneDesignLanguageTheme {
        // Default accessibility labels are enough here because only the visual output is
        // previewed.
        SumUpStoriesHeader(
            headerUiModel = SumUpStoriesHeaderUiModel(
                iconResId = R.drawable.sumup_ic_profile_24,
                title = "John Doe",
            ),
            headerTheme = SumUpStoriesHeaderTheme(
                titleColorResId = R.attr.colorTextInteractivePrimary,
            ),
            isStoryPlaying = true,
            accessibilityLabels = SumUpStoriesAccessibilityLabels(),
        )
    }
}

@PreviewLightDark
@Composable
private fun SumUpStoriesHeaderNoTitlePreview() {
    OneDesignLanguageTheme {
        // A null model hides the icon and title. A model with an empty title would give the same
        // result.
        SumUpStoriesHeader(
            headerUiModel = null,
            headerTheme = SumUpStoriesHeaderTheme(
                titleColorResId = R.attr.colorTextInteractivePrimary,
            ),
            isStoryPlaying = false,
            accessibilityLabels = SumUpStoriesAccessibilityLabels(),
        )
    }
}
