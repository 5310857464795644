/*
 * Turns nested-scroll events from the content under a header bar into writes to a shared
 * SumUpHeaderBarState. The pinned behavior only tracks how far the content has scrolled. The
 * exit-until-collapsed behavior collapses the bar before the content on upward scroll and expands
 * it with downward scroll the content leaves. It then passes a fling's leftover velocity to
 * settleAppBar, which flings the bar and then snaps it. Each connection does nothing while
 * canScroll returns false.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.animateTo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs

/** How a header bar reacts to the scroll of the content under it (see [SumUpHeaderBarDefaults]). */
interface SumUpHeaderBarScrollBehavior {
    val state: SumUpHeaderBarState
    val isPinned: Boolean
    /**
     * Null skips the matching fling or snap step in settleAppBar.
     */
    val snapAnimationSpec: AnimationSpec<Float>?
    val flingAnimationSpec: DecayAnimationSpec<Float>?
    val nestedScrollConnection: NestedScrollConnection
}

/** The bar keeps its height; only the content offset follows the scroll. */
class SumUpPinnedScrollBehavior(
    override val state: SumUpHeaderBarState,
    val canScroll: () -> Boolean = { true },
) : SumUpHeaderBarScrollBehavior {
    override val isPinned: Boolean = true
    override val snapAnimationSpec: AnimationSpec<Float>? = null
    override val flingAnimationSpec: DecayAnimationSpec<Float>? = null
    override val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            if (!canScroll()) return Offset.Zero
            // Downward scroll that the content could not take means it is at its top, so
            // contentOffset resets to 0; otherwise consumed.y accumulates. Returning Offset.Zero
            // leaves all scroll to the content.
            if (consumed.y == 0f && available.y > 0f) state.contentOffset = 0f else state.contentOffset += consumed.y
            return Offset.Zero
        }
    }
}

/** The bar collapses on any scroll up and comes back on any scroll down. */
class SumUpEnterAlwaysScrollBehavior(
    override val state: SumUpHeaderBarState,
    override val snapAnimationSpec: AnimationSpec<Float>?,
    override val flingAnimationSpec: DecayAnimationSpec<Float>?,
    val canScroll: () -> Boolean = { true },
) : SumUpHeaderBarScrollBehavior {
    override val isPinned: Boolean = false
    override val nestedScrollConnection: NestedScrollConnection = SumUpEnterAlwaysNestedScrollConnection(this)
}

/** The bar collapses as the content scrolls up and expands only once the content is back at its top. */
class SumUpExitUntilCollapsedScrollBehavior(
    override val state: SumUpHeaderBarState,
    override val snapAnimationSpec: AnimationSpec<Float>?,
    override val flingAnimationSpec: DecayAnimationSpec<Float>?,
    val canScroll: () -> Boolean = { true },
) : SumUpHeaderBarScrollBehavior {
    override val isPinned: Boolean = false
    override val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Scrolling down is left to the content first.
            if (!canScroll() || available.y > 0f) return Offset.Zero
            // The bar moves by available.y within its limit, and all of available.y is reported
            // consumed if the bar moved at all: from -90 with limit -100, a scroll of -30 moves it
            // 10 and leaves the content nothing.
            val previous = state.heightOffset
            state.heightOffset = previous + available.y
            return if (previous != state.heightOffset) available.copy(x = 0f) else Offset.Zero
        }

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            if (!canScroll()) return Offset.Zero
            state.contentOffset += consumed.y
            // Upward movement the content took also collapses the bar, and the result is the
            // clamped change that heightOffset really made.
            if (available.y < 0f || consumed.y < 0f) {
                val previous = state.heightOffset
                state.heightOffset = previous + consumed.y
                return Offset(0f, state.heightOffset - previous)
            }
            if (consumed.y == 0f && available.y > 0f) state.contentOffset = 0f
            // Only downward scroll the content left expands the bar: from -100, an available.y of
            // 30 gives -70 and returns (0, 30).
            if (available.y > 0f) {
                val previous = state.heightOffset
                state.heightOffset = previous + available.y
                return Offset(0f, state.heightOffset - previous)
            }
            return Offset.Zero
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
            super.onPostFling(consumed, available) +
                settleAppBar(state, available.y, flingAnimationSpec, snapAnimationSpec)
    }
}

/**
 * Flings a partly collapsed bar with the given [velocity], then snaps it fully open or closed,
 * whichever is nearer. Returns the velocity left over.
 */
suspend fun settleAppBar(
    state: SumUpHeaderBarState,
    velocity: Float,
    flingAnimationSpec: DecayAnimationSpec<Float>?,
    snapAnimationSpec: AnimationSpec<Float>?,
): Velocity {
    // A bar under 1% collapsed, or fully collapsed, is left alone.
    if (state.collapsedFraction < 0.01f || state.collapsedFraction == 1f) return Velocity.Zero
    var remainingVelocity = velocity
    if (flingAnimationSpec != null && abs(velocity) > 1f) {
        var lastValue = 0f
        AnimationState(initialValue = 0f, initialVelocity = velocity).animateDecay(flingAnimationSpec) {
            val delta = value - lastValue
            // Each frame applies the decay's change since the last frame, and reading heightOffset
            // first shows how much the clamp let through: from -10, a delta of +15 moves the bar
            // only 10, a gap above 0.5, so the decay stops.
            val initial = state.heightOffset
            state.heightOffset = initial + delta
            lastValue = value
            remainingVelocity = this.velocity
            // The bar reached an end: stop rather than fling on.
            if (abs(abs(delta) - abs(initial - state.heightOffset)) > 0.5f) cancelAnimation()
        }
    }
    // Snaps a bar that stopped strictly between its ends toward the nearer one: with limit -100,
    // -40 (fraction 0.4) goes to 0 and -60 goes to -100.
    if (snapAnimationSpec != null && state.heightOffset < 0f && state.heightOffset > state.heightOffsetLimit) {
        AnimationState(initialValue = state.heightOffset).animateTo(
            if (state.collapsedFraction < 0.5f) 0f else state.heightOffsetLimit,
            animationSpec = snapAnimationSpec,
        ) { state.heightOffset = value }
    }
    return Velocity(0f, remainingVelocity)
}
