package com.fenvevo.designlib.circuitui.components.stories.compose.media

import android.graphics.Bitmap
import android.media.MediaFormat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.exoplayer.image.ImageOutput
import androidx.media3.exoplayer.video.VideoFrameMetadataListener

@Composable
fun rememberMediaPlayerState(
    isRepeatable: Boolean = false,
    lifecycleAware: Boolean = true,
    onMediaImageAvailable: (ImageBitmap) -> Unit = {},
    onMediaImageDisabled: () -> Unit = {},
): SumUpMediaPlayer {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered without keys, so the image output keeps the first onMediaImageAvailable it saw; a
    // later lambda passed on recomposition is never called.
    val renderersFactory = remember {
        SumUpRenderersFactory(context).apply {
            setImageOutput(object : ImageOutput {
                override fun onImageAvailable(presentationTimeUs: Long, bitmap: Bitmap) {
                    onMediaImageAvailable(bitmap.asImageBitmap())
                }

                override fun onDisabled() {
                    // No-op
                }
            })
        }
    }
    val mediaPlayerState = remember { SumUpMediaPlayer(context, renderersFactory, coroutineScope) }
    // Runs on every recomposition, so a changed isRepeatable takes effect without recreating the
    // player.
    mediaPlayerState.setRepeatMode(if (isRepeatable) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
    val lifecycleOwner = LocalLifecycleOwner.current
    val onVideoFrame = remember(onMediaImageDisabled) {
        { presentationTimeUs: Long, _: Long, _: Format, _: MediaFormat? ->
            if (presentationTimeUs > 0) {
                onMediaImageDisabled()
            }
        }
    }
    val videoFrameMetadataListener = VideoFrameMetadataListener(onVideoFrame)
    mediaPlayerState.setVideoFrameMetadataListener(videoFrameMetadataListener)

    // When false, nothing here disposes the player, so the caller must release it.
    if (lifecycleAware) {
        DisposableEffect(lifecycleOwner) {
            val lifecycleEventObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        mediaPlayerState.play()
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        mediaPlayerState.pause()
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
            // The observer goes first so no ON_RESUME or ON_PAUSE can reach the player after it is
            // disposed.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
                mediaPlayerState.dispose()
                mediaPlayerState.removeVideoFrameMetadataListener(videoFrameMetadataListener)
            }
        }
    }
    return mediaPlayerState
}
