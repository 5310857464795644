/*
 * Shows a story screen whose layout depends on the window width: compact windows get a full-height
 * card that can be dragged down to dismiss, while wider windows get a fixed-ratio card with tap
 * input only. In both layouts the caller's background is drawn first, then a full-size overlay
 * that turns taps into previous/next seeks, then the caller's foreground on top. The compact
 * layout keeps the drag distance and the measured card height as state, and uses them to move the
 * card and fade the black backdrop behind it.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

import com.fenvevo.designlib.circuitui.components.stories.compose.input.detectTapGestures
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.utils.window.WindowWidthSize
import com.fenvevo.designlib.circuitui.utils.window.currentWindowSize

/**
 * Together these give the expanded card a width-to-height ratio of 178/370, about 0.48, so it is a
 * little less than half as wide as it is tall.
 */
private const val EXPANDED_WINDOW_WIDTH_RATIO = 178f
private const val EXPANDED_WINDOW_HEIGHT_RATIO = 370f
/**
 * Drag distance the compact card must pass before release counts as a dismissal; it is converted
 * to pixels at the current density, so 150dp is 300px at density 2.
 */
internal val OFFSET_TO_CLOSE_IN_DP = 150.dp

/**
 * Only the compact layout receives onDismissRequest, so in wider windows that callback is never
 * invoked from here.
 */
@Composable
fun SumUpStoriesContainer(
    modifier: Modifier = Modifier,
    onPress: () -> Unit = {},
    onLongPressRelease: () -> Unit = {},
    onSeekToNext: () -> Unit = {},
    onSeekToPrevious: () -> Unit = {},
    onDismissRequest: () -> Unit = {},
    backgroundContent: @Composable BoxScope.() -> Unit,
    foregroundContent: @Composable BoxScope.() -> Unit
) {

    if (currentWindowSize().windowWidthSize == WindowWidthSize.COMPACT) {
        SumUpStoriesCompactContainer(
            modifier = modifier,
            onPress = onPress,
            onLongPressRelease = onLongPressRelease,
            onSeekToNext = onSeekToNext,
            onSeekToPrevious = onSeekToPrevious,
            onDismissRequest = onDismissRequest,
            backgroundContent = backgroundContent,
            foregroundContent = foregroundContent
        )
    } else {
        SumUpStoriesExpandedContainer(
            modifier = modifier,
            onPress = onPress,
            onLongPressRelease = onLongPressRelease,
            onSeekToNext = onSeekToNext,
            onSeekToPrevious = onSeekToPrevious,
            backgroundContent = backgroundContent,
            foregroundContent = foregroundContent
        )
    }

}

/**
 * Full-screen layout where a vertical drag moves the card, fades the backdrop and, past the
 * threshold, asks the caller to dismiss.
 */
@Composable
private fun SumUpStoriesCompactContainer(
    modifier: Modifier,
    onPress: () -> Unit,
    onLongPressRelease: () -> Unit,
    onSeekToNext: () -> Unit,
    onSeekToPrevious: () -> Unit,
    onDismissRequest: () -> Unit,
    backgroundContent: @Composable BoxScope.() -> Unit,
    foregroundContent: @Composable BoxScope.() -> Unit
) {

    // Accumulated drag distance in pixels; positive means the card has been pulled down, and it
    // can go negative when dragged upward.
    var offsetY by remember { mutableStateOf(0f) }
    // Card height in pixels, measured after the top padding is applied; it stays 0 until the first
    // measurement.
    var height by remember { mutableStateOf(0) }

    val offset: IntOffset by animateIntOffsetAsState(
        targetValue = IntOffset(0, offsetY.roundToInt()),
        label = "StoryContainerOffsetAnimation",
    )
    // The alpha is the fraction of the height not yet dragged: with a height of 2000px and a 500px
    // drag it is 1 - 500/2000 = 0.75. The coerceAtLeast(1) avoids dividing by zero before height
    // is measured.
    val backgroundAlpha by animateFloatAsState(
        1f - offsetY / height.coerceAtLeast(1),
        label = "StoryContainerBackgroundTransparencyAnimation",
    )

    // The alpha is clamped because an upward drag makes offsetY negative and pushes the computed
    // value above 1.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = backgroundAlpha.coerceIn(0f..1f)))
    ) {
        // The modifiers measure the size before the offset is applied, and clip after it, so the
        // rounded top corners move with the content.
        Box(
            modifier = Modifier
                .padding(top = CircuitUi.Spaces.mega)
                .fillMaxSize()
                .onSizeChanged { height = it.height }
                .offset { offset }
                .clip(
                    RoundedCornerShape(
                        topStart = CircuitUi.CornerRadius.kilo,
                        topEnd = CircuitUi.CornerRadius.kilo
                    )
                )
        ) {
            backgroundContent()


            // Sits above backgroundContent and below foregroundContent, so the foreground is
            // hit-tested before this overlay.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .semantics { }
                    .then(
                        Modifier.pointerInput(Unit) {
                            // Dragging the story down far enough dismisses it, otherwise it snaps back.
                            detectVerticalDragGestures(
                                onDragEnd = {
                                    if (offsetY > OFFSET_TO_CLOSE_IN_DP.toPx()) {
                                        // offsetY is not reset on this path, so the card stays
                                        // where the drag left it.
                                        onDismissRequest()
                                    } else {
                                        // Below the threshold the card animates back to rest and
                                        // onLongPressRelease is invoked; a cancelled drag only
                                        // resets the offset.
                                        offsetY = 0f
                                        onLongPressRelease()
                                    }
                                },
                                onDragCancel = { offsetY = 0f },
                                onVerticalDrag = { _, dragAmount -> offsetY += dragAmount }
                            )

                        }
                    )
                    .pointerInput(Unit) {
                        // Taps are split by the horizontal midpoint: on a 1080px-wide overlay, x =
                        // 400 is less than 540 and seeks back, while x = 700 seeks forward.
                        detectTapGestures(
                            onPress = onPress,
                            onTap = { tapOffset ->
                                if (tapOffset.x < size.width / 2) onSeekToPrevious() else onSeekToNext()
                            },
                            onLongPress = onLongPressRelease
                        )
                    }
            )


            foregroundContent()
        }
    }
}

/**
 * Fixed-ratio card for non-compact windows with no drag handling and no backdrop fade.
 */
@Composable
private fun SumUpStoriesExpandedContainer(
    modifier: Modifier,
    onPress: () -> Unit,
    onLongPressRelease: () -> Unit,
    onSeekToNext: () -> Unit,
    onSeekToPrevious: () -> Unit,
    backgroundContent: @Composable BoxScope.() -> Unit,
    foregroundContent: @Composable BoxScope.() -> Unit,
) {
    // The padding is applied before the aspect ratio, so the ratio constrains the space left
    // inside the padding.
    Box(
        modifier = modifier
            .padding(CircuitUi.Spaces.giga)
            .aspectRatio(EXPANDED_WINDOW_WIDTH_RATIO / EXPANDED_WINDOW_HEIGHT_RATIO)
            .clip(RoundedCornerShape(CircuitUi.CornerRadius.kilo))
    ) {
        backgroundContent()

        // Same tap split as the compact overlay, measured against this card's own width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .semantics { }
                .pointerInput(Unit) {
                    detectTapGestures(
                        onPress = onPress,
                        onTap = { tapOffset ->
                            if (tapOffset.x < size.width / 2) onSeekToPrevious() else onSeekToNext()
                        },
                        onLongPress = onLongPressRelease
                    )
                }
        )

        // Drawn last, so it appears above the tap overlay.
        foregroundContent()
    }

}

/**
 * Renders the container in light and dark themes with a promo-coloured background and an empty
 * foreground.
 */
@PreviewLightDark
@Composable
private fun SumUpStoriesCompactPreview() = OneDesignLanguageTheme {
    SumUpStoriesContainer(
        modifier = Modifier.background(CircuitUi.Colors.Backgrounds.normal),
        backgroundContent = {
            Column(Modifier.fillMaxSize().background(color = CircuitUi.Colors.Backgrounds.promo)) {

            }
        },
        foregroundContent = {
            Column {
                // Weighted spacer that takes up the column's free height; it is the only child, so
                // the foreground draws nothing visible.
                Spacer(Modifier.weight(1f))
            }
        }
    )
}
