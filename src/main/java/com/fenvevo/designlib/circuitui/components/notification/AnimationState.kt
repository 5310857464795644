package com.fenvevo.designlib.circuitui.components.notification

/**
 * Private to this file, so only code here can use these states.
 */
private enum class AnimationState {
    IDLE,
    HIDDEN,
    VISIBLE,
}
