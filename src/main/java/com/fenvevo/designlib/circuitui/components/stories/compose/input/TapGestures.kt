package com.fenvevo.designlib.circuitui.components.stories.compose.input

import androidx.compose.foundation.gestures.detectTapGestures as detectFoundationTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Stories taps: [onPress] when a finger goes down, [onTap] with the position on a short tap, [onLongPress]
 * when a held press is released.
 */
internal suspend fun PointerInputScope.detectTapGestures(
    onPress: () -> Unit,
    onTap: (Offset) -> Unit,
    onLongPress: () -> Unit,
) {
    var longPress = false
    detectFoundationTapGestures(
        onPress = {
            longPress = false
            onPress()
            if (tryAwaitRelease() && longPress) onLongPress()
        },
        onLongPress = { longPress = true },
        onTap = { if (!longPress) onTap(it) },
    )
}
