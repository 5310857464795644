package com.fenvevo.designlib.circuitui.components.notification

/**
 * Internal, so the toast host in this package can use these states.
 */
internal enum class AnimationState {
    IDLE,
    HIDDEN,
    VISIBLE,
}
