/*
 * Scrolling is needed when the width is under 640 px, or when the height left after chrome is
 * under 360 px.
 */
package com.dratebex;

/** Decides when the fixed till-action surface needs to scroll. */
final class TillActionSurfacePolicy {
  static final int MINIMUM_FIXED_WIDTH_PX = 640;
  static final int MINIMUM_FIXED_HEIGHT_PX = 360;

  private TillActionSurfacePolicy() { }

  static boolean requiresScrolling(int availableWidthPx, int availableHeightPx, int verticalChromePx) {
    // Negative chrome and negative remaining height both clamp to zero, so 400 px minus 60 leaves
    // 340 and scrolls.
    int actionHeightPx = Math.max(0, availableHeightPx - Math.max(0, verticalChromePx));
    return availableWidthPx < MINIMUM_FIXED_WIDTH_PX || actionHeightPx < MINIMUM_FIXED_HEIGHT_PX;
  }
}
