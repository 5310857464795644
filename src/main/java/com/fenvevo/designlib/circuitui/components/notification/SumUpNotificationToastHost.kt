/*
 * Shows notification toasts over screen content. Each new non-null state given to the host is
 * copied with a dismiss callback that removes that copy, then appended to a state-backed list
 * drawn in a lazy column at the bottom center above the content. The animated toast steps through
 * IDLE, VISIBLE and HIDDEN so it slides in, stays for a set time, then slides out.
 */
package com.fenvevo.designlib.circuitui.components.notification

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

@Composable
fun SumUpNotificationToastHost(
    modifier: Modifier = Modifier,
    state: SumUpNotificationToastState?,
    notificationToast: @Composable (notification: SumUpNotificationToastState) -> Unit,
    content: @Composable () -> Unit,
) {
    val notifications = remember { mutableStateListOf<SumUpNotificationToastState>() }
    // Keyed on the incoming state, so passing an equal state again does not add another toast.
    LaunchedEffect(state) {
        state ?: return@LaunchedEffect
        // lateinit lets the dismiss lambda refer to the very copy it belongs to, which is built on
        // the next line.
        lateinit var shown: SumUpNotificationToastState
        shown = state.copy(
            onDismissClicked = {
                notifications.remove(element = shown)
            },
        )
        notifications.add(element = shown)
    }

    Box {
        content.invoke()
        Box(
            modifier = modifier.align(Alignment.BottomCenter),
        ) {
            LazyColumn {
                // Each toast state is its own key, so items keep their identity as others are
                // removed.
                items(items = notifications, key = { it }) { notification ->
                    notificationToast.invoke(notification)
                }
            }
        }
    }
}

@Composable
fun SumUpAnimatedNotificationToast(
    modifier: Modifier = Modifier,
    state: SumUpNotificationToastState,
    durationMillis: Long = 5_000L,
) {
    // Starting at IDLE renders the first frame hidden, so the switch to VISIBLE plays the enter
    // animation.
    var isVisible by remember { mutableStateOf(value = AnimationState.IDLE) }

    // Each state change relaunches this effect for the next step, and HIDDEN ends the sequence.
    LaunchedEffect(isVisible) {
        when (isVisible) {
            AnimationState.IDLE -> {
                isVisible = AnimationState.VISIBLE
            }

            AnimationState.VISIBLE -> {
                delay(timeMillis = durationMillis)
                isVisible = AnimationState.HIDDEN
            }

            else -> {
                // Do nothing
            }
        }
    }

    AnimatedVisibility(
        visible = isVisible == AnimationState.VISIBLE,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = fadeOut() + slideOutVertically(targetOffsetY = { it }),
    ) {
        SumUpNotificationToast(modifier = modifier, state = state)
    }
}
