/*
 * Steps through a list of timed stories, with its state held in Compose state so that readers
 * recompose when it changes. play() launches a loop on the supplied scope that advances timestamp
 * every tick. When timestamp reaches the current story's duration, the loop either pauses or moves
 * on through seekToNext(). The seek methods reset timestamp and restart the loop if it is stopped;
 * running past the last story without repeat sets isEnded and cancels the whole scope. The
 * composable keeps one player per composition and, when lifecycleAware, ties play and pause to
 * resume and pause events.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.solid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpSolidFillStoryUiModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tick length: timestamp grows in 100 ms steps, so a 250 ms story ends on the third tick, at 300
 * ms.
 */
private const val UPDATE_RATE_IN_MILLIS: Long = 100

/**
 * A simple stories player.
 */
class SumUpSolidFillStoryPlayer(
    private val stories: List<SumUpSolidFillStoryUiModel>,
    private val isRepeatable: Boolean,
    private val scope: CoroutineScope,
) {

    val storiesCount: Int
        get() = stories.size

    var currentIndex: Int by mutableIntStateOf(0)
        private set

    var timestamp: Long by mutableLongStateOf(0L)
        private set

    /**
     * Zero when stories is empty, so the first tick (100 >= 0) calls seekToNext(), which finds no
     * next story and ends the player.
     */
    val durationInMillis: Long
        get() = story?.durationInMillis ?: 0L

    var isPlaying by mutableStateOf(false)
        private set

    var isEnded by mutableStateOf(false)
        private set

    var story by mutableStateOf(stories.firstOrNull())
        private set

    /**
     * When true, the loop stops at the end of each story instead of advancing to the next one.
     */
    var pauseAtEndOfStory by mutableStateOf(false)

    private var playJob: Job? = null

    fun play() {
        isPlaying = true
        // Each call replaces any running loop with a new one. The seek methods call play() only when isPlaying is
        // false, so a running loop carries on into the next story.
        playJob?.cancel()
        playJob = scope.launch {
            // pause() only clears the flag, so a loop already waiting in delay still adds one more
            // tick before it exits.
            while (isPlaying) {
                delay(UPDATE_RATE_IN_MILLIS)
                timestamp += UPDATE_RATE_IN_MILLIS
                if (timestamp >= durationInMillis) {
                    if (pauseAtEndOfStory) {
                        pause()
                    } else {
                        seekToNext()
                    }
                }
            }
        }
    }

    fun pause() {
        isPlaying = false
    }

    fun hasNext() = currentIndex < stories.lastIndex

    fun hasPrevious() = currentIndex > 0

    fun seekToNext() {
        // ensure next index
        if (currentIndex < stories.lastIndex) {
            currentIndex++
            // finally update story
            story = stories[currentIndex]
            timestamp = 0L
            if (!isPlaying) {
                play()
            }
            // if this can be looped, relaunch
        } else if (isRepeatable && stories.isNotEmpty()) {
            currentIndex = 0
            story = stories[currentIndex]
            timestamp = 0L
            if (!isPlaying) {
                play()
            }
        } else {
            // release() cancels the scope, so a later play() launches no running loop.
            isEnded = true
            release()
        }
    }

    fun seekToPrevious() {
        // ensure previous index
        if (currentIndex > 0) {
            currentIndex--
            story = stories[currentIndex]
            timestamp = 0L
        }

        // Runs even at index 0, so seeking back on the first story resumes playback without
        // resetting timestamp.
        if (!isPlaying) {
            play()
        }
    }

    fun release() {
        // Cancels the whole scope passed in, not just playJob; in the composable that is the
        // remembered composition scope.
        scope.cancel()
    }
}

@Composable
fun rememberSolidFillStoryPlayerState(
    stories: List<SumUpSolidFillStoryUiModel>,
    isRepeatable: Boolean = false,
    lifecycleAware: Boolean = true,
): SumUpSolidFillStoryPlayer {

    val scope = rememberCoroutineScope()

    // remember has no keys, so later changes to stories or isRepeatable are not picked up by the
    // existing player.
    val playerState = remember {
        SumUpSolidFillStoryPlayer(
            stories,
            isRepeatable,
            scope,
        )
    }

    val lifecycleOwner = LocalLifecycleOwner.current

    if (lifecycleAware) {
        // Keyed on lifecycleOwner: a new owner disposes the old effect, which also releases the
        // player and cancels its scope.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> playerState.play()
                    Lifecycle.Event.ON_PAUSE -> playerState.pause()
                    else -> Unit
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
                playerState.release()
            }
        }
    }

    return playerState
}
