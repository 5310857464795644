/*
 * Two deprecated composables for showing notification toasts. The host keeps a list of toast
 * states and stacks them at the bottom center over the given content. Each incoming state is
 * wrapped so that dismissing it removes it from that list. The animated toast moves through IDLE,
 * VISIBLE and HIDDEN in that order, so it slides in, stays for durationMillis, then slides out.
 */
package com.fenvevo.designlib.circuitui.compose.component

import com.fenvevo.designlib.circuitui.components.notification.AnimationState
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

/**
 * @deprecated This component is deprecated and will be removed in a future release.
 * Please use com.fenvevo.designlib.circuitui.components.notification.SumUpNotificationToastHost
 * component instead.
 */
@Deprecated(
    message = "This component is deprecated and will be removed in a future release. " +
        "Please use com.fenvevo.designlib.circuitui.components.notification" +
        ".SumUpNotificationToastHost component instead.",
    replaceWith = ReplaceWith(
        "SumUpNotificationToastHost(modifier = modifier, state = state, notificationToast = " +
            "notificationToast, content = content)",
        "com.fenvevo.designlib.circuitui.components.notification.SumUpNotificationToastHost",
    ),
)
@Composable
fun SumUpNotificationToastHost(
    modifier: Modifier = Modifier,
    state: SumUpNotificationToastState?,
    notificationToast: @Composable (SumUpNotificationToastState) -> Unit,
    content: @Composable () -> Unit,
) {
    // The list is kept across recompositions, and because it is a state list, adding or removing a
    // toast recomposes the LazyColumn.
    val notifications = remember { mutableStateListOf<SumUpNotificationToastState>() }
    // The effect runs again only when state changes by equality, so a null state adds nothing and
    // an equal state is not added twice.
    LaunchedEffect(state) {
        state?.run {
            // The caller's callback is captured before copy replaces onDismiss, so the wrapper can
            // still forward to it.
            val callerDismiss = onDismiss
            // lateinit lets the lambda refer to the copy it belongs to, which is the instance
            // stored in the list. It is removed first and then the caller is notified.
            lateinit var toast: SumUpNotificationToastState
            toast = copy(
                onDismiss = {
                    notifications.remove(toast)
                    callerDismiss?.invoke()
                },
            )
            notifications += toast
        }
    }
    Box {
        content()
        // The modifier goes to this inner box, and it is drawn after content, so the toasts
        // overlay content.
        Box(
            modifier = modifier.align(Alignment.BottomCenter),
        ) {
            LazyColumn {
                // Keys must be unique among the listed toasts; each toast's id is used.
                items(
                    notifications,
                    key = { notification -> notification.id },
                ) { notification ->
                    notificationToast(notification)
                }
            }
        }
    }
}

/**
 * @deprecated This component is deprecated and will be removed in a future release.
 * Please use com.fenvevo.designlib.circuitui.components.notification.SumUpAnimatedNotificationToast
 * component instead.
 */
@Deprecated(
    message = "This component is deprecated and will be removed in a future release. " +
        "Please use com.fenvevo.designlib.circuitui.components.notification" +
        ".SumUpAnimatedNotificationToast component instead.",
    replaceWith = ReplaceWith(
        "SumUpAnimatedNotificationToast(modifier = modifier, state = state, durationMillis = " +
            "durationMillis)",
        "com.fenvevo.designlib.circuitui.components.notification.SumUpAnimatedNotificationToast",
    ),
)
@Composable
fun SumUpAnimatedNotificationToast(
    modifier: Modifier = Modifier,
    state: SumUpNotificationToastState,
    durationMillis: Long = 5_000,
) {
    // Despite its name, this holds a three-state enum rather than a boolean.
    var isVisible by remember { mutableStateOf(AnimationState.IDLE) }
    // Starting at IDLE and switching to VISIBLE gives AnimatedVisibility a false-to-true change,
    // so the enter animation plays. That switch restarts this effect, which then waits and sets
    // HIDDEN, and HIDDEN ends the cycle.
    LaunchedEffect(isVisible) {
        when (isVisible) {
            AnimationState.IDLE -> isVisible = AnimationState.VISIBLE
            AnimationState.VISIBLE -> {
                delay(durationMillis)
                isVisible = AnimationState.HIDDEN
            }

            else -> { }
        }
    }
    // Using the full height as the offset slides the toast in from below its own bottom edge and
    // back out the same way.
    AnimatedVisibility(
        visible = isVisible == AnimationState.VISIBLE,
        enter = slideInVertically(initialOffsetY = { offset -> offset }) +
            fadeIn(),
        exit = fadeOut() +
            slideOutVertically(targetOffsetY = { offset -> offset }),
    ) {
        SumUpNotificationToast(modifier = modifier, state = state)
    }
}
