/*
 * Shows a SumUpMediaPlayer's video inside Compose by building a TextureView and an
 * AspectRatioFrameLayout that holds it, once per composition, and embedding that layout through
 * AndroidView. The texture is handed to the player on each recomposition. Two effects watch the
 * player's state: one sets whether the texture is visible from the playing, paused and error
 * flags. The other sets the frame's aspect ratio once a known video size and a ready player are
 * both reported.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.media

import android.annotation.SuppressLint
import android.view.TextureView
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import com.fenvevo.designlib.circuitui.utils.ViewUtils

@SuppressLint("RestrictedApi")
@OptIn(UnstableApi::class)
@Composable
internal fun SumUpMediaPlayerView(
    modifier: Modifier = Modifier,
    player: SumUpMediaPlayer,
) {
    val context = LocalContext.current
    val textureView =
        remember {
            TextureView(context).apply {
                isClickable = false
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    )
            }
        }

    // This runs on every recomposition, but because the view is remembered the player is given the
    // same TextureView each time.
    player.setVideoTextureView(textureView)

    val aspectRatioLayout =
        remember {
            AspectRatioFrameLayout(context).apply {
                addView(textureView)
                setBackgroundColor(Color.Black.toArgb())
                // Zoom mode fills the whole layout, cropping the video where needed to keep its
                // aspect ratio.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    )
            }
        }

    LaunchedEffect(
        player.playingState,
        player.isPaused,
        player.isError,
    ) {
        // The texture shows only while playing or paused with no error; an error hides it even
        // when paused, leaving the black background in view.
        ViewUtils.visible(
            textureView,
            (player.playingState || player.isPaused) && !player.isError,
        )
    }

    LaunchedEffect(
        player.videoSizeState,
        player.isReady,
    ) {
        // This skips the UNKNOWN size and a player that is not ready, so the layout is never given
        // a ratio built from placeholder dimensions.
        if (player.videoSizeState != VideoSize.UNKNOWN && player.isReady) {
            updateAspectRatio(aspectRatioLayout, player.videoSizeState)
        }
    }

    // The factory returns the remembered layout, so the same view instance is reused across
    // recompositions.
    AndroidView(
        modifier = modifier,
        factory = { aspectRatioLayout },
    )
}

@SuppressLint("WrongConstant")
@OptIn(UnstableApi::class)
private fun updateAspectRatio(
    aspectRatioLayout: AspectRatioFrameLayout,
    videoSize: VideoSize,
) {
    val width = videoSize.width
    val height = videoSize.height
    val unAppliedRotationDegrees = videoSize.unappliedRotationDegrees
    // For example, 1920x1080 with a pixel ratio of 1.0 gives about 1.778. A zero width or height
    // gives 0, which the branch below never inverts.
    val aspectRatio = if (height == 0 || width == 0) 0f else width * videoSize.pixelWidthHeightRatio / height
    aspectRatioLayout.setAspectRatio(
        if (aspectRatio > 0 &&
            (
                unAppliedRotationDegrees == 90 ||
                    unAppliedRotationDegrees == 270
            )
        ) {
            // A 90 or 270 degree rotation swaps the displayed width and height, so 1.778 becomes
            // 0.5625.
            1 / aspectRatio
        } else {
            aspectRatio
        },
    )
}
