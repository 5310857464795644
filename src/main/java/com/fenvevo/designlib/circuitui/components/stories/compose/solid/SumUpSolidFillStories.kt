/*
 * Shows a full-screen stories viewer for the solid-fill template, driven by one player state built
 * from the template's stories and repeat flag. The root composable sends the container's press,
 * long-press release, seek and dismiss gestures to the player. It paints the current story's
 * background color behind a foreground made of a top bar and the story's image and description.
 * When touch exploration is on, it also adds previous/next buttons. The top bar reads the player's
 * index, timestamp and duration for the timeline, and falls back to dark themes when no story is
 * present.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.solid

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase
import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoriesContainer
import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoriesHeader
import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoryDescription
import com.fenvevo.designlib.circuitui.components.stories.compose.timeline.SumUpStoriesTimelineIndicator
import com.fenvevo.designlib.circuitui.components.stories.compose.timeline.TIMELINE_INDICATOR_DEFAULT_HEIGHT
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpImageSource
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpSolidFillStoryUiModel
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesAccessibilityLabels
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesHeaderTheme
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesHeaderUiModel
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesTemplate
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpTimelineIndicatorTheme
import com.fenvevo.designlib.circuitui.compose.component.SumUpButton
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.R

/**
 * Entry point for the solid-fill template; every piece of UI below reads from the same
 * playerState, so seeking, pausing or ending in one place is reflected in the timeline, header,
 * background and content together.
 */
@Composable
internal fun SumUpSolidFillStories(
    template: SumUpStoriesTemplate.SolidFill,
    isRepeatable: Boolean,
    isTouchExplorationEnabled: Boolean,
    onActionButtonClick: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
) {
    // Holds the current index, story, timestamp, duration and playing/ended flags that the rest of
    // this function and the top bar read.
    val playerState = rememberSolidFillStoryPlayerState(
        stories = template.stories,
        isRepeatable = isRepeatable,
    )

    // Keyed on isTouchExplorationEnabled, so the flag is copied into the player again each time
    // accessibility is toggled, not only on first composition.
    LaunchedEffect(isTouchExplorationEnabled) {
        playerState.pauseAtEndOfStory = isTouchExplorationEnabled
    }

    // The effect reruns whenever isEnded changes, including its first run while it is still false,
    // so the check keeps dismissal to the moment the player reports it has ended.
    LaunchedEffect(playerState.isEnded) {
        if (playerState.isEnded) onDismissRequest()
    }

    // A plain press pauses the player and a long-press release resumes it; seeking forward is
    // always delegated, while seeking back has a fallback below.
    SumUpStoriesContainer(
        onPress = playerState::pause,
        onLongPressRelease = playerState::play,
        onSeekToNext = playerState::seekToNext,
        onSeekToPrevious = {
            // Without a previous story the current one is simply resumed
            if (playerState.hasPrevious()) {
                playerState.seekToPrevious()
            } else {
                playerState.play()
            }
        },
        onDismissRequest = onDismissRequest,
        backgroundContent = {
            val backgroundColor = playerState.story?.let { Color(it.backgroundColor) }
                ?: colorFromAttr(R.attr.circuitUi_tokens_background_Normal)

            Surface(
                modifier = Modifier.fillMaxSize(),
                color = backgroundColor,
                content = {},
            )
        },
        foregroundContent = {
            SumUpSolidFillStoryTopBar(
                headerUiModel = template.headerUiModel,
                playerState = playerState,
                accessibilityLabels = template.accessibilityLabels,
                isTouchExplorationEnabled = isTouchExplorationEnabled,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CircuitUi.Spaces.mega),
                onCloseClick = onDismissRequest,
            )

            playerState.story?.let { story ->
                SumUpSolidFillStoryContent(
                    story = story,
                    modifier = Modifier
                        .fillMaxSize(),
                    onActionButtonClick = onActionButtonClick,
                )
            }

            if (isTouchExplorationEnabled) {
                // remember(template) keeps one lambda instance across recompositions until the
                // template changes, so the semantics modifier is not handed a new lambda on every
                // frame of progress.
                val previousSemanticsProperties: SemanticsPropertyReceiver.() -> Unit = remember(template) {
                    { contentDescription = template.accessibilityLabels.previousStoryButtonContentDescription }
                }

                // Unlike the seek-back gesture, which resumes the current story on the first one,
                // this button is simply disabled whenever hasPrevious() is false.
                SumUpButton(
                    icon = R.drawable.sumup_ic_chevron_left_16,
                    type = SumUpButtonType.SECONDARY,
                    size = SumUpButtonBase.ButtonSize.KILO,
                    onClick = { playerState.seekToPrevious() },
                    isEnabled = playerState.hasPrevious(),
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(CircuitUi.Spaces.mega)
                        .semantics(
                            mergeDescendants = false,
                            properties = previousSemanticsProperties,
                        ),
                )

                // Same caching as the previous-button lambda, keyed on the template so the label
                // updates if the template does.
                val nextSemanticsProperties: SemanticsPropertyReceiver.() -> Unit = remember(template) {
                    { contentDescription = template.accessibilityLabels.nextStoryButtonContentDescription }
                }

                // Mirrors the previous button on the right edge; it is disabled whenever hasNext()
                // is false.
                SumUpButton(
                    icon = R.drawable.sumup_ic_chevron_right_16,
                    type = SumUpButtonType.SECONDARY,
                    size = SumUpButtonBase.ButtonSize.KILO,
                    onClick = { playerState.seekToNext() },
                    isEnabled = playerState.hasNext(),
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(CircuitUi.Spaces.mega)
                        .semantics(
                            mergeDescendants = false,
                            properties = nextSemanticsProperties,
                        ),
                )
            }
        },
    )
}

/**
 * Stacks the timeline indicator above the header, both themed by the current story's topBarTheme.
 */
@Composable
private fun SumUpSolidFillStoryTopBar(
    headerUiModel: SumUpStoriesHeaderUiModel?,
    playerState: SumUpSolidFillStoryPlayer,
    accessibilityLabels: SumUpStoriesAccessibilityLabels,
    isTouchExplorationEnabled: Boolean,
    modifier: Modifier = Modifier,
    onCloseClick: () -> Unit = {},
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // Count, index, timestamp and duration are read on each recomposition, so the progress bar
        // follows the player; if there is no story or it has no topBarTheme, the dark timeline
        // theme is used.
        SumUpStoriesTimelineIndicator(
            storiesCount = playerState.storiesCount,
            currentStoryIndex = playerState.currentIndex,
            currentStoryTimestamp = playerState.timestamp,
            currentStoryDurationInMillis = playerState.durationInMillis,
            modifier = Modifier
                .fillMaxWidth()
                .height(TIMELINE_INDICATOR_DEFAULT_HEIGHT),
            contentDescriptionProvider = accessibilityLabels.storiesTimelineContentDescriptionProvider,
            theme = playerState.story?.topBarTheme?.timelineIndicatorTheme
                ?: SumUpTimelineIndicatorTheme.dark,
        )

        // The header's play/pause control reflects isPlaying, and the same dark fallback applies
        // when the story carries no header theme.
        SumUpStoriesHeader(
            headerUiModel = headerUiModel,
            headerTheme = playerState.story?.topBarTheme?.headerTheme
                ?: SumUpStoriesHeaderTheme.dark,
            isStoryPlaying = playerState.isPlaying,
            accessibilityLabels = accessibilityLabels,
            modifier = Modifier
                .fillMaxWidth(),
            onPauseClick = playerState::pause,
            onPlayClick = {
                // With touch exploration the story stays paused at its end, so resuming moves on
                if (isTouchExplorationEnabled && playerState.timestamp >= playerState.durationInMillis) {
                    // Example: with a duration of 5000 ms and a timestamp of 5000 ms under touch
                    // exploration, play moves to the next story; at 3000 ms, or with touch
                    // exploration off, it just resumes.
                    playerState.seekToNext()
                } else {
                    playerState.play()
                }
            },
            onCloseClick = onCloseClick,
        )
    }
}

/**
 * Centers the story's image and its description vertically and horizontally in the given space.
 */
@Composable
private fun SumUpSolidFillStoryContent(
    story: SumUpSolidFillStoryUiModel,
    modifier: Modifier = Modifier,
    onActionButtonClick: () -> Unit = {},
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        // A Remote source is loaded through Coil from the URL, with the placeholder shown while
        // loading, the fallback shown when the data is null, and a crossfade once loaded; a Local
        // source is drawn straight from its drawable resource.
        val imagePainter = when (val imageSource = story.imageSource) {
            is SumUpImageSource.Remote -> {
                rememberAsyncImagePainter(
                    ImageRequest.Builder(LocalContext.current)
                        .data(imageSource.imageUrl)
                        .fallback(imageSource.fallbackResId)
                        .placeholder(imageSource.placeholderResId)
                        .crossfade(true)
                        .build(),
                )
            }
            is SumUpImageSource.Local -> painterResource(id = imageSource.imageResId)
        }

        // The accessibility text comes from the image source for both kinds, so a remote and a
        // local image are announced the same way.
        Image(
            painter = imagePainter,
            contentDescription = story.imageSource.contentDescription,
            modifier = Modifier,
        )

        // The description's button click goes straight to the caller's onActionButtonClick, with
        // giga padding around the full-width block.
        SumUpStoryDescription(
            uiModel = story.descriptionUiModel,
            theme = story.descriptionTheme,
            onButtonClick = onActionButtonClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(CircuitUi.Spaces.giga),
        )
    }
}

/**
 * IDE preview entry, wrapped in the library's OneDesignLanguageTheme.
 */
@Preview
@Composable
private fun SumUpSolidFillStoriesPreview() {
    OneDesignLanguageTheme {
    }
}
