package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * A [NestedScrollConnection] that can be used with other scrollable composables to make the
 * [SumUpEnterAlwaysScrollBehavior.state] react to scrolling. Passing this connection to nested
 * scrollable composables will make the [SumUpEnterAlwaysScrollBehavior.state] react to the scroll
 * events, and expand or collapse the top app bar accordingly.
 *
 * @param behavior the behavior that configures this connection with the top app bar.
 */
class SumUpEnterAlwaysNestedScrollConnection(
    private val behavior: SumUpEnterAlwaysScrollBehavior
) : NestedScrollConnection {

    /**
     * The bar takes scroll before the child. If heightOffset changes, the whole vertical amount is
     * consumed; otherwise the child gets all of it.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // While scrolling is disabled, nothing is consumed and the bar stays where it is.
        if (!behavior.canScroll()) return Offset.Zero

        val prevHeightOffset = behavior.state.heightOffset
        behavior.state.heightOffset = behavior.state.heightOffset + available.y
        return if (prevHeightOffset != behavior.state.heightOffset) {
            // We're in the middle of top app bar collapse or expand.
            // Consume only the scroll on the Y axis.
            available.copy(x = 0f)
        } else {
            Offset.Zero
        }
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset {
        if (!behavior.canScroll()) return Offset.Zero

        // Accumulates the scroll the child actually consumed.
        behavior.state.contentOffset += consumed.y
        if (behavior.state.heightOffset == 0f ||
            behavior.state.heightOffset == behavior.state.heightOffsetLimit
        ) {
            if (consumed.y == 0f && available.y > 0f) {
                // Reset the total content offset to zero when scrolling all the way down.
                behavior.state.contentOffset = 0f
            }
        }
        // After the child scrolls, the bar also moves by the amount the child consumed. This
        // returns zero, so the leftover scroll passes on.
        behavior.state.heightOffset += consumed.y
        return Offset.Zero
    }

    /**
     * Does not check canScroll. The leftover fling velocity goes to settleAppBar, and its result
     * is added to the default result of super.
     */
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        val superConsumed = super.onPostFling(consumed, available)
        return superConsumed + settleAppBar(
            state = behavior.state,
            velocity = available.y,
            flingAnimationSpec = behavior.flingAnimationSpec,
            snapAnimationSpec = behavior.snapAnimationSpec,
        )
    }
}
