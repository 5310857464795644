/*
 * Shows a full-screen series of media stories, all played by one media player state whose current
 * item index picks the story model for the top bar and description overlay. The player reports
 * frames through callbacks into a shared bitmap state, which is drawn over the player view and
 * cleared before every seek so an old frame does not linger on the next story. Taps, long presses
 * and the touch-exploration buttons all route to the same player calls: pause, play, seek, or
 * dismiss when there is nothing further. When the player ends, or the user moves past the last
 * story, onDismissRequest is called.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.media

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase
import com.fenvevo.designlib.circuitui.compose.component.SumUpButton
import com.fenvevo.designlib.circuitui.models.SumUpButtonType

import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoriesContainer
import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoriesErrorState
import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoriesHeader
import com.fenvevo.designlib.circuitui.components.stories.compose.SumUpStoryDescription
import com.fenvevo.designlib.circuitui.components.stories.compose.timeline.SumUpStoriesTimelineIndicator
import com.fenvevo.designlib.circuitui.components.stories.compose.timeline.TIMELINE_INDICATOR_DEFAULT_HEIGHT
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpMediaStoryUiModel
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesAccessibilityLabels
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesHeaderUiModel
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesTemplate
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoryDescriptionTheme
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoryDescriptionUiModel
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoryTopBarTheme
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * Setup runs in a fixed order: the player state is remembered, then the one-time effect loads and
 * starts the media, and index changes keep the shown story model in step with the player. Overlays
 * are layered inside the container in declaration order: top bar, description, spinner,
 * accessibility controls, then the error state.
 */
@Composable
fun SumUpMediaStories(
    template: SumUpStoriesTemplate.Media,
    isRepeatable: Boolean,
    isTouchExplorationEnabled: Boolean,
    onActionButtonClick: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
) {
    // Frame bitmap reported by the player, drawn on top of the player view
    val mediaImageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    // Keying the callback lambdas on the bitmap state means the same lambda instances are passed
    // on every recomposition rather than new ones each time.
    val playerState = rememberMediaPlayerState(
        isRepeatable = isRepeatable,
        onMediaImageAvailable = remember(mediaImageBitmap) { { bitmap -> mediaImageBitmap.value = bitmap } },
        onMediaImageDisabled = remember(mediaImageBitmap) { { mediaImageBitmap.value = null } },
    )

    // Keyed on Unit, so this runs once per entry into composition; media items are loaded before
    // prepare(), and playWhenReady is set last, after the pause-at-end flag has already taken its
    // value from touch exploration.
    LaunchedEffect(Unit) {
        playerState.apply {
            // Stories are mapped in their list order, so player item N is always
            // template.stories[N]; the index effect below relies on this.
            setMediaItems(template.stories.map { it.mediaItem })
            prepare()
            pauseAtEndOfMediaItems = isTouchExplorationEnabled
            playWhenReady = true
        }
    }

    // Stays null until the index effect first runs, and while it is null the top bar and
    // description are not drawn.
    var story by remember { mutableStateOf<SumUpMediaStoryUiModel?>(null) }

    LaunchedEffect(playerState.currentItemIndex) {
        // getOrNull turns an index outside the list into null instead of throwing; for example,
        // index 3 with three stories hides the story-dependent overlays.
        story = template.stories.getOrNull(playerState.currentItemIndex)
    }

    // Dismiss the stories when the player has finished
    LaunchedEffect(playerState.isEnded) {
        // The effect restarts whenever isEnded changes, including back to false, so this check
        // keeps it from dismissing on that change.
        if (playerState.isEnded) {
            onDismissRequest()
        }
    }

    // A press pauses and releasing a long press resumes, so holding the screen freezes the current
    // story.
    SumUpStoriesContainer(
        onPress = { playerState.pause() },
        onLongPressRelease = { playerState.play() },
        onSeekToNext = {
            if (playerState.hasNextMediaItem()) {
                // The frame from the current story is cleared first, otherwise it would stay drawn
                // over the next item until that item reports its own frame.
                mediaImageBitmap.value = null
                playerState.seekToNextMediaItem()
            } else {
                // Moving forward from the last story closes the stories instead of seeking.
                onDismissRequest()
            }
        },
        onSeekToPrevious = {
            if (playerState.hasPreviousMediaItem()) {
                mediaImageBitmap.value = null
                playerState.seekToPreviousMediaItem()
            } else {
                // On the first story there is nothing to go back to, so this only calls play() and
                // performs no seek.
                playerState.play()
            }
        },
        onDismissRequest = onDismissRequest,
        backgroundContent = {
            if (!playerState.isError) {
                // While the player is in error the background is left empty and the error state
                // below covers the screen instead.
                SumUpMediaPlayerView(
                    modifier = Modifier.fillMaxSize(),
                    player = playerState,
                )
                // The reported frame is drawn on top of the player view and cropped to fill it. It
                // stays until the next seek or onMediaImageDisabled nulls it.
                mediaImageBitmap.value?.let {
                    Image(
                        bitmap = it,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        },
    ) {
        // The top bar needs both a ready player and a story model; the timeline it contains reads
        // count, index and position straight from the player.
        AnimatedVisibility(
            modifier = Modifier.align(Alignment.TopCenter),
            visible = playerState.isReady,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            story?.let { currentStory ->
                SumUpMediaStoryTopBar(
                    headerUiModel = currentStory.headerUiModel,
                    topBarTheme = template.topBarTheme,
                    accessibilityLabels = template.accessibilityLabels,
                    playerState = playerState,
                    onCloseClick = onDismissRequest,
                )
            }
        }

        // This is visible whenever a story is set and playing or paused, but content appears only
        // if that story has a descriptionUiModel, so the area can be visible yet empty.
        AnimatedVisibility(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            visible = story != null && (playerState.playingState || playerState.isPaused),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            story?.let { currentStory ->
                currentStory.descriptionUiModel?.let { descriptionUiModel ->
                    SumUpMediaStoryFloatingContent(
                        uiModel = descriptionUiModel,
                        theme = currentStory.descriptionTheme,
                        onButtonClick = onActionButtonClick,
                    )
                }
            }
        }

        // The spinner is wrapped in a full-size Box so it stays centred on the whole screen, not
        // just within the AnimatedVisibility bounds.
        AnimatedVisibility(
            visible = playerState.isLoadingState,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                MediaPlayerLoadingState()
            }
        }

        // Visible buttons repeat the gesture actions for touch-exploration users, who cannot rely
        // on taps and long presses on the container.
        if (isTouchExplorationEnabled) {
            AnimatedVisibility(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(CircuitUi.Spaces.mega),
                visible = playerState.isReady,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                StartControls(
                    accessibilityLabels = template.accessibilityLabels,
                    onPreviousStoryClick = {
                        if (playerState.hasPreviousMediaItem()) {
                            mediaImageBitmap.value = null
                            playerState.seekToPreviousMediaItem()
                        } else {
                            playerState.play()
                        }
                    },
                    onPauseStoryClick = { playerState.pause() },
                )
            }

            AnimatedVisibility(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(CircuitUi.Spaces.mega),
                visible = playerState.isReady,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // The next button has no else branch, so on the last story clicking it has no
                // effect, whereas the container's onSeekToNext dismisses.
                EndControls(
                    accessibilityLabels = template.accessibilityLabels,
                    onNextStoryClick = {
                        if (playerState.hasNextMediaItem()) {
                            mediaImageBitmap.value = null
                            playerState.seekToNextMediaItem()
                        }
                    },
                    onPauseStoryClick = { playerState.pause() },
                )
            }
        }

        // Drawn last, so it sits above every other overlay; retry hands control back to the
        // player, and clearing isError brings the background view back.
        if (playerState.isError) {
            SumUpStoriesErrorState(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(CircuitUi.Spaces.giga),
                errorUiModel = template.errorUiModel,
                onRetryClick = { playerState.retry() },
            )
        }
    }
}

/**
 * Stacks the timeline indicator above the story header on a gradient that shades the top edge so
 * the light controls stand out over the media.
 */
@Composable
private fun SumUpMediaStoryTopBar(
    headerUiModel: SumUpStoriesHeaderUiModel?,
    topBarTheme: SumUpStoryTopBarTheme,
    playerState: SumUpMediaPlayer,
    accessibilityLabels: SumUpStoriesAccessibilityLabels,
    modifier: Modifier = Modifier,
    onCloseClick: () -> Unit = {},
) {
    // The background comes before the caller's modifier, so any padding the caller adds insets the
    // content while the gradient still covers the full area.
    Column(
        modifier = Modifier
            .background(
                Brush.verticalGradient(
                    0f to Color(0x52000000),
                    1f to Color(0x00000000),
                ),
            )
            .then(modifier),
    ) {
        // Duration is a Kotlin Duration, and inWholeMilliseconds truncates it to a Long, so 1.5
        // seconds becomes 1500.
        SumUpStoriesTimelineIndicator(
            playerState.mediaItemCount,
            playerState.currentItemIndex,
            playerState.currentPositionState,
            playerState.duration.inWholeMilliseconds,
            Modifier
                .fillMaxWidth()
                .height(TIMELINE_INDICATOR_DEFAULT_HEIGHT),
            accessibilityLabels.storiesTimelineContentDescriptionProvider,
            topBarTheme.timelineIndicatorTheme,
        )
        // The header gets the player's playing state along with pause and play callbacks, so its
        // own toggle drives the same player as the screen gestures.
        SumUpStoriesHeader(
            headerUiModel,
            topBarTheme.headerTheme,
            playerState.playingState,
            accessibilityLabels,
            Modifier.fillMaxWidth(),
            { playerState.pause() },
            { playerState.play() },
            onCloseClick,
        )
    }
}

/**
 * Wraps the story description in a bottom gradient that fades in from transparent and is darkest
 * at the bottom edge.
 */
@Composable
private fun SumUpMediaStoryFloatingContent(
    uiModel: SumUpStoryDescriptionUiModel,
    theme: SumUpStoryDescriptionTheme,
    modifier: Modifier = Modifier,
    onButtonClick: () -> Unit = {},
) {
    // Unlike the top bar, the caller's modifier is applied before the background here, and the
    // larger top padding leaves room for the transparent part of the gradient above the text.
    SumUpStoryDescription(
        uiModel,
        theme,
        modifier
            .background(
                Brush.verticalGradient(
                    0f to Color(0x00000000),
                    0.25f to Color(0xA3000000),
                    1f to Color(0xBF000000),
                ),
            )
            .padding(
                start = CircuitUi.Spaces.giga,
                top = CircuitUi.Spaces.exa,
                end = CircuitUi.Spaces.giga,
                bottom = CircuitUi.Spaces.giga,
            ),
        onButtonClick,
    )
}

@Composable
private fun MediaPlayerLoadingState() {
    // Uses the theme's foreground colour for strong backgrounds, matching the dark gradients this
    // spinner is drawn over.
    CircularProgressIndicator(color = CircuitUi.Colors.Foregrounds.onStrong)
}

/** Touch-exploration controls at the start edge: previous story, then pause. */
@Composable
private fun StartControls(
    accessibilityLabels: SumUpStoriesAccessibilityLabels,
    onPreviousStoryClick: () -> Unit,
    onPauseStoryClick: () -> Unit,
) = Column {
    // Column order places the previous button above pause.
    StoryControlButton(R.drawable.sumup_ic_chevron_left_16, accessibilityLabels.previousStoryButtonContentDescription, onPreviousStoryClick)
    StoryControlButton(R.drawable.sumup_ic_pause_16, accessibilityLabels.pauseButtonContentDescription, onPauseStoryClick)
}

/** Touch-exploration controls at the end edge: next story, then pause. */
@Composable
private fun EndControls(
    accessibilityLabels: SumUpStoriesAccessibilityLabels,
    onNextStoryClick: () -> Unit,
    onPauseStoryClick: () -> Unit,
) = Column {
    // Column order places the next button above pause.
    StoryControlButton(R.drawable.sumup_ic_chevron_right_16, accessibilityLabels.nextStoryButtonContentDescription, onNextStoryClick)
    StoryControlButton(R.drawable.sumup_ic_pause_16, accessibilityLabels.pauseButtonContentDescription, onPauseStoryClick)
}

/**
 * Only an icon is passed to the button, so the semantics modifier supplies the spoken label that
 * screen readers announce.
 */
@Composable
private fun StoryControlButton(icon: Int, description: String, onClick: () -> Unit) {
    SumUpButton(
        icon = icon,
        type = SumUpButtonType.SECONDARY,
        size = SumUpButtonBase.ButtonSize.KILO,
        onClick = onClick,
        modifier = Modifier
            .padding(vertical = CircuitUi.Spaces.byte)
            .semantics { contentDescription = description },
    )
}
