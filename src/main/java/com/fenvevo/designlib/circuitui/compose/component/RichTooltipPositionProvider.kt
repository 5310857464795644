package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Calculates the popup position relative to the anchor, with flipping when
 * the preferred side doesn't fit in the window.
 *
 * Exposes [lastAnchorBounds], [lastPopupOffset] and [lastPopupSize] as
 * observable state so the caret can follow the popup on every layout pass.
 */
internal class RichTooltipPositionProvider(
    private val preferredPosition: SumUpRichTooltipPosition,
    private val spacingPx: Int,
    private val screenMarginPx: Int = 0,
) : PopupPositionProvider {

    /**
     * Observable state written during layout, so readers are notified whenever a new position pass
     * changes it.
     */
    var lastAnchorBounds: IntRect by mutableStateOf(IntRect.Zero)
        private set

    var lastPopupOffset: IntOffset by mutableStateOf(IntOffset.Zero)
        private set

    var lastPopupSize: IntSize by mutableStateOf(IntSize.Zero)
        private set

    /** The position actually used for the popup after flip logic. */
    var resolvedPosition: SumUpRichTooltipPosition by mutableStateOf(preferredPosition)
        private set

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Each branch returns the offset and the side actually used, which can differ from the
        // preferred one after a flip.
        val (offset, actual) = when (preferredPosition) {
            SumUpRichTooltipPosition.Top -> abovePosition(anchorBounds, popupContentSize, windowSize)
            SumUpRichTooltipPosition.Bottom -> belowPosition(anchorBounds, popupContentSize, windowSize)
            SumUpRichTooltipPosition.Start -> startPosition(layoutDirection, anchorBounds, popupContentSize, windowSize)
            SumUpRichTooltipPosition.End -> endPosition(layoutDirection, anchorBounds, popupContentSize, windowSize)
        }
        lastAnchorBounds = anchorBounds
        lastPopupOffset = offset
        lastPopupSize = popupContentSize
        // Written last because startPosition and endPosition read the value from the previous
        // call. Once a Start or End request has fallen back below, later calls stay vertical for
        // this provider.
        resolvedPosition = actual
        return offset
    }

    private fun abovePosition(
        anchor: IntRect,
        popup: IntSize,
        window: IntSize,
    ): Pair<IntOffset, SumUpRichTooltipPosition> {
        // Centers the popup on the anchor before clamping. With anchor left 100 and width 40 and a
        // popup width of 120: 100 + (40 - 120) / 2 = 60.
        val x = clampHorizontal(anchor.left + (anchor.width - popup.width) / 2, popup.width, window.width)
        val aboveY = anchor.top - popup.height - spacingPx
        if (aboveY >= screenMarginPx) return IntOffset(x, aboveY) to SumUpRichTooltipPosition.Top
        // Flip below
        val belowY = anchor.bottom + spacingPx
        // The flipped position is not checked against the bottom edge, so it can extend past the
        // window.
        return IntOffset(x, belowY) to SumUpRichTooltipPosition.Bottom
    }

    private fun belowPosition(
        anchor: IntRect,
        popup: IntSize,
        window: IntSize,
    ): Pair<IntOffset, SumUpRichTooltipPosition> {
        val x = clampHorizontal(anchor.left + (anchor.width - popup.width) / 2, popup.width, window.width)
        val belowY = anchor.bottom + spacingPx
        if (belowY + popup.height <= window.height - screenMarginPx) {
            return IntOffset(x, belowY) to SumUpRichTooltipPosition.Bottom
        }
        // Flip above
        val aboveY = anchor.top - popup.height - spacingPx
        // This can be negative when there is no room above either, so the popup starts above the
        // window.
        return IntOffset(x, aboveY) to SumUpRichTooltipPosition.Top
    }

    /** Tries left of the anchor, flipping to the right when it doesn't fit; the Boolean tells whether it flipped. */
    private fun leftPosition(
        anchor: IntRect,
        popup: IntSize,
        window: IntSize,
    ): Pair<IntOffset, Boolean> {
        val x = anchor.left - popup.width - spacingPx
        val y = clampVertical(anchor.top + (anchor.height - popup.height) / 2, popup.height, window.height)
        // The Boolean is true once the popup has moved to the right side of the anchor.
        if (x >= screenMarginPx) return IntOffset(x, y) to false
        // Flip to right
        val rx = anchor.right + spacingPx
        return IntOffset(rx, y) to true
    }

    /** Tries right of the anchor, flipping to the left when it doesn't fit; the Boolean tells whether it flipped. */
    private fun rightPosition(
        anchor: IntRect,
        popup: IntSize,
        window: IntSize,
    ): Pair<IntOffset, Boolean> {
        val x = anchor.right + spacingPx
        val y = clampVertical(anchor.top + (anchor.height - popup.height) / 2, popup.height, window.height)
        // The right edge must stay within the margin. The left side taken on a flip is not checked
        // here.
        if (x + popup.width <= window.width - screenMarginPx) return IntOffset(x, y) to false
        // Flip to left
        val lx = anchor.left - popup.width - spacingPx
        return IntOffset(lx, y) to true
    }

    private fun startPosition(
        layoutDirection: LayoutDirection,
        anchor: IntRect,
        popup: IntSize,
        window: IntSize,
    ): Pair<IntOffset, SumUpRichTooltipPosition> {
        // If previous resolution was vertical (Top/Bottom from a failed Start/End flip),
        // skip horizontal and resolve via below logic.
        if (resolvedPosition.isVertical()) {
            return belowPosition(anchor, popup, window)
        }
        // LTR: "Start" = left. RTL: "Start" = right.
        // When flipped is true, the offset lies on the opposite side, which is End in layout
        // terms.
        val (offset, flipped) = if (layoutDirection == LayoutDirection.Ltr) leftPosition(anchor, popup, window) else rightPosition(anchor, popup, window)
        // Fallback order is the requested side, then the opposite side if it fits within both
        // margins, then below and possibly flipped above.
        if (!flipped) return offset to SumUpRichTooltipPosition.Start
        // End still fits with correct direction
        if (fitsHorizontally(offset.x, popup.width, window.width)) return offset to SumUpRichTooltipPosition.End
        // Fall back to below (vertical)
        return belowPosition(anchor, popup, window)
    }

    private fun endPosition(
        layoutDirection: LayoutDirection,
        anchor: IntRect,
        popup: IntSize,
        window: IntSize,
    ): Pair<IntOffset, SumUpRichTooltipPosition> {
        // If previous resolution was vertical (Top/Bottom from a failed Start/End flip),
        // skip horizontal and resolve via below logic.
        if (resolvedPosition.isVertical()) {
            return belowPosition(anchor, popup, window)
        }
        // LTR: "End" = right. RTL: "End" = left.
        val (offset, flipped) = if (layoutDirection == LayoutDirection.Ltr) rightPosition(anchor, popup, window) else leftPosition(anchor, popup, window)
        if (!flipped) return offset to SumUpRichTooltipPosition.End
        // Start still fits with correct direction
        if (fitsHorizontally(offset.x, popup.width, window.width)) return offset to SumUpRichTooltipPosition.Start
        // Fall back to below (vertical)
        return belowPosition(anchor, popup, window)
    }

    /**
     * Both edges must stay inside the screen margins.
     */
    private fun fitsHorizontally(x: Int, popupWidth: Int, windowWidth: Int) =
        x >= screenMarginPx && x + popupWidth <= windowWidth - screenMarginPx

    /**
     * coerceAtLeast keeps the upper bound from dropping below the lower one, where coerceIn would
     * throw. With window 300, popup 290 and margin 16, the bound is -6, raised to 16, so x becomes
     * 16.
     */
    private fun clampHorizontal(x: Int, popupWidth: Int, windowWidth: Int) =
        x.coerceIn(screenMarginPx, (windowWidth - popupWidth - screenMarginPx).coerceAtLeast(screenMarginPx))

    private fun clampVertical(y: Int, popupHeight: Int, windowHeight: Int) =
        y.coerceIn(screenMarginPx, (windowHeight - popupHeight - screenMarginPx).coerceAtLeast(screenMarginPx))
}
