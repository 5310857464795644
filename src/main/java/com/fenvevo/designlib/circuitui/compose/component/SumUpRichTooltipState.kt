/*
 * Keeps a tooltip's visibility as a transition state that show and dismiss retarget.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.animation.core.MutableTransitionState

public class SumUpRichTooltipState(initiallyVisible: Boolean) {

    /**
     * currentState starts false, so initiallyVisible only sets the target and leaves an entry
     * transition to play.
     */
    internal val transition = MutableTransitionState(false).apply { this.targetState = initiallyVisible }

    /**
     * True while shown or mid-transition, for example after dismiss until currentState reaches
     * false.
     */
    val isVisible: Boolean
        get() = transition.currentState || transition.targetState

    fun show() {
        transition.targetState = true
    }

    fun dismiss() {
        transition.targetState = false
    }
}
