/*
 * Wraps an ExoPlayer built from a given renderers factory and copies its listener callbacks into
 * Compose snapshot state, so composables can read readiness, playing, paused, ended, error, item
 * index, duration, position and video size. The player registers itself as its own listener when
 * built and mutes itself. Position is polled on the supplied coroutine scope only while playback
 * runs. rememberMediaPlayerState builds a renderers factory with an image output and remembers one
 * player per composition. On each recomposition it applies the repeat mode and a frame metadata
 * listener, and when lifecycle-aware it ties play and pause to resume and pause events and
 * releases the player when the effect is disposed.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaFormat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.image.ImageOutput
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A media player based on ExoPlayer that exposes its playback state as Compose state
 * for stories.
 */
internal class SumUpMediaPlayer(
    context: Context,
    rendererFactory: RenderersFactory,
    private val scope: CoroutineScope,
) : ExoPlayer by ExoPlayer.Builder(context, rendererFactory).build(), Player.Listener {
    /**
     * Each holder is Compose snapshot state, so reading its public getter during composition
     * subscribes the reader to changes; the setters are called from the listener callbacks below.
     */
    private val readyHolder = mutableStateOf(false)
    private fun setReady(value: Boolean) {
        readyHolder.value = value
    }

    val isReady: Boolean
        get() = readyHolder.value

    private val playingHolder = mutableStateOf(false)
    private fun setPlaying(value: Boolean) {
        this.playingHolder.value = value
    }

    @get:JvmName("playingState")
    val playingState: Boolean
        get() = playingHolder.value

    private val pausedHolder = mutableStateOf(false)
    private fun setPaused(value: Boolean) {
        pausedHolder.value = value
    }

    val isPaused: Boolean
        get() = pausedHolder.value

    private val endedHolder = mutableStateOf(false)
    private fun setEnded(value: Boolean) {
        endedHolder.value = value
    }

    val isEnded: Boolean
        get() = endedHolder.value

    private val errorHolder = mutableStateOf(false)
    private fun setError(value: Boolean) {
        errorHolder.value = value
    }

    val isError: Boolean
        get() = errorHolder.value

    /**
     * Derived on every read, not stored: true before the first playback, while buffering and after
     * a pause with an unlisted reason; it does not look at isReady or isEnded.
     */
    val isLoadingState: Boolean
        get() = !playingState && !isPaused && !isError

    private val itemIndexHolder = mutableIntStateOf(0)

    private fun setCurrentItemIndex(position: Int) {
        itemIndexHolder.intValue = position
    }

    /**
     * Index of the current media item
     */
    val currentItemIndex: Int
        get() = itemIndexHolder.intValue

    /**
     * Stays at zero until the first item transition or STATE_READY reads the real duration.
     */
    private val mediaDurationHolder = mutableStateOf(0.toDuration(DurationUnit.SECONDS))

    private fun setDuration(duration: Duration) {
        mediaDurationHolder.value = duration
    }

    /**
     * Duration of the current media item
     */
    val duration: Duration
        get() = mediaDurationHolder.value

    private val positionHolder = mutableLongStateOf(0L)

    /**
     * Internal rather than private, so other code in the module can overwrite the position; while
     * playing, the poll loop overwrites it again within 100 ms.
     */
    internal fun setCurrentPosition(ms: Long) {
        positionHolder.longValue = ms
    }

    /**
     * Current time elapsed of the current media item
     */
    @get:JvmName("currentPositionState")
    val currentPositionState: Long
        get() = positionHolder.longValue

    private val videoSizeHolder = mutableStateOf(VideoSize.UNKNOWN)

    private fun setVideoSize(videoSize: VideoSize) {
        videoSizeHolder.value = videoSize
    }

    /**
     * Video size of the current media item
     */
    @get:JvmName("videoSizeState")
    val videoSizeState: VideoSize
        get() = videoSizeHolder.value

    /**
     * Returns true when there is a previous media item.
     */
    override fun hasPreviousMediaItem(): Boolean = currentMediaItemIndex > 0

    /** Prepares the player again, e.g. after an error. */
    fun retry() = prepare()

    /**
     * Releases the underlying ExoPlayer; the instance should not be used after this.
     */
    fun dispose() = release()

    /**
     * Runs after the delegated ExoPlayer exists, so addListener works; registering itself routes
     * every callback below into the state holders, and volume 0 mutes each player.
     */
    init {
        addListener(this)
        volume = 0f
    }

    /**
     * Each change to true starts a loop; it checks both the captured flag and the live state, so a
     * later false callback stops it within one 100 ms step, and a false callback never enters it.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        setPlaying(isPlaying)
        // Polls the playback position while playing
        scope.launch {
            while (isPlaying && playingState) {
                setCurrentPosition(currentPosition)
                delay(100L)
            }
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        // Counts as paused only for a user request or end of a media item; other reasons leave
        // isPaused false, which makes isLoadingState true.
        val isPaused = !playWhenReady && reason in listOf(
            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST,
            Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM
        )
        setPaused(isPaused)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Set for every state, so leaving STATE_ENDED, for example by seeking back, clears the
        // flag.
        setEnded(playbackState == Player.STATE_ENDED)
        when (playbackState) {
            // Reaching ready clears an earlier error, so a successful retry() resets isError, and
            // it refreshes duration and index for the item now loaded.
            Player.STATE_READY -> {
                setReady(true)
                setError(false)
                setDuration(getDuration().toDuration(DurationUnit.MILLISECONDS))
                setCurrentItemIndex(currentMediaItemIndex)
            }

            Player.STATE_ENDED -> {
                setEnded(true)
            }
        }
    }

    /**
     * Resets position to 0 for the new item; the duration read here may not be known yet, so
     * STATE_READY reads it again.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        setCurrentPosition(0L)
        setDuration(getDuration().toDuration(DurationUnit.MILLISECONDS))
        setCurrentItemIndex(currentMediaItemIndex)
        // Playback continues on the next item even if the previous one was paused.
        setPlayWhenReady(true)
    }

    /**
     * The flag stays set until the player next reaches STATE_READY.
     */
    override fun onPlayerError(error: PlaybackException) {
        setError(true)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        setVideoSize(videoSize)
    }
}

/**
 * Returns a player remembered for the life of the composition, so later calls reuse it and only
 * re-apply repeat mode and the frame listener.
 */
@Composable
internal fun rememberMediaPlayerState(
    isRepeatable: Boolean = false,
    lifecycleAware: Boolean = true,
    onMediaImageAvailable: (ImageBitmap) -> Unit = {},
    onMediaImageDisabled: () -> Unit = {},
): SumUpMediaPlayer {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered without keys; the image output reads the latest onMediaImageAvailable through
    // updated state, so a lambda passed on recomposition is the one called.
    val latestOnMediaImageAvailable = rememberUpdatedState(onMediaImageAvailable)
    // Remembered without keys, so the factory and its image output are built once; onDisabled is
    // ignored.
    val renderersFactory = remember {
        SumUpRenderersFactory(context).apply {
            setImageOutput(object : ImageOutput {
                override fun onImageAvailable(presentationTimeUs: Long, bitmap: Bitmap) {
                    latestOnMediaImageAvailable.value(bitmap.asImageBitmap())
                }

                override fun onDisabled() {
                    // No-op
                }
            })
        }
    }
    val mediaPlayerState = remember { SumUpMediaPlayer(context, renderersFactory, coroutineScope) }
    // Applied on every recomposition, so toggling isRepeatable takes effect without building a new
    // player.
    mediaPlayerState.setRepeatMode(if (isRepeatable) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF)
    val lifecycleOwner = LocalLifecycleOwner.current
    // Rebuilt only when onMediaImageDisabled changes; fires for every frame with a presentation
    // time above 0, so a first frame at 0 µs is skipped and one at 33000 µs calls it.
    val onVideoFrame = remember(onMediaImageDisabled) {
        { presentationTimeUs: Long, _: Long, _: Format, _: MediaFormat? ->
            if (presentationTimeUs > 0) {
                onMediaImageDisabled()
            }
        }
    }
    // A new listener object is built on each recomposition and replaces the one the player held.
    val videoFrameMetadataListener = VideoFrameMetadataListener(onVideoFrame)
    mediaPlayerState.setVideoFrameMetadataListener(videoFrameMetadataListener)

    if (lifecycleAware) {
        // Only when lifecycleAware is true; otherwise this function never releases the player, and
        // the caller must call dispose().
        DisposableEffect(lifecycleOwner) {
            val lifecycleEventObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // An added observer is brought up to the owner's current state, so a
                        // player composed while already resumed starts playing at once.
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
            // Runs when the effect leaves composition or lifecycleOwner changes, removing the
            // observer and releasing the player.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
                mediaPlayerState.dispose()
                mediaPlayerState.clearVideoFrameMetadataListener(videoFrameMetadataListener)
            }
        }
    }
    return mediaPlayerState
}
