/*
 * Converts window pixels, system insets, density and font scale into dp measurements. These choose
 * between side-panel and overlay controls, a touch-target size and a panel width. The minimum
 * canvas sizes are then derived from the stored target size.
 */
package com.dratebex;

/**
 * Layout contract for the layout editor. Window dimensions decide whether
 * controls sit beside the canvas or open as an overlay sheet.
 */
public final class LayoutEditorProfile {
    public enum ControlsMode { SIDE_PANEL, OVERLAY_SHEET }

    private static final int LANDSCAPE_COLUMNS = 16;
    private static final int LANDSCAPE_ROWS = 10;
    private static final int CANVAS_MARGIN_DP = 16;
    private static final int GRID_PAD_DP = 8;
    private static final int GRID_GAP_DP = 5;

    public final float availableWidthDp;
    public final float availableHeightDp;
    public final boolean physicalPortrait;
    public final ControlsMode controlsMode;
    public final int interactiveTargetDp;
    public final int sidePanelWidthDp;

    private LayoutEditorProfile(float width, float height, boolean portrait, ControlsMode mode, int targetDp, int panelDp) {
        availableWidthDp = width;
        availableHeightDp = height;
        physicalPortrait = portrait;
        controlsMode = mode;
        interactiveTargetDp = targetDp;
        sidePanelWidthDp = panelDp;
    }

    public static LayoutEditorProfile calculate(
            int windowWidthPx,
            int windowHeightPx,
            int insetLeftPx,
            int insetTopPx,
            int insetRightPx,
            int insetBottomPx,
            float density,
            float fontScale) {
        // Zero or negative density falls back to 1 so the dp division stays defined.
        float safeDensity = density > 0f ? density : 1f;
        // Negative insets count as zero, and the usable size never drops below 1 px. Example: 2560
        // px wide at density 2 is 1280 dp.
        int usableWidthPx = Math.max(1, windowWidthPx - Math.max(0, insetLeftPx) - Math.max(0, insetRightPx));
        int usableHeightPx = Math.max(1, windowHeightPx - Math.max(0, insetTopPx) - Math.max(0, insetBottomPx));
        float width = usableWidthPx / safeDensity;
        float height = usableHeightPx / safeDensity;
        // A square window counts as portrait.
        boolean portrait = height >= width;

        // Side panel only when the window is both wide and tall enough.
        ControlsMode mode = width >= 900f && height >= 480f
                ? ControlsMode.SIDE_PANEL
                : ControlsMode.OVERLAY_SHEET;
        // Larger text gets 60 dp touch targets instead of 48.
        int target = fontScale >= 1.30f ? 60 : 48;
        // Panel width is chosen even in overlay mode. At 1280 dp or wider it is 360.
        int sidePanel = width >= 1280f ? 360 : 232;
        return new LayoutEditorProfile(width, height, portrait, mode, target, sidePanel);
    }

    public boolean usesSidePanel() {
        return controlsMode == ControlsMode.SIDE_PANEL;
    }

    public int minimumCanvasWidthDp() {
        return minimumCanvasExtentDp(LANDSCAPE_COLUMNS);
    }

    public int minimumCanvasHeightDp() {
        return minimumCanvasExtentDp(LANDSCAPE_ROWS);
    }

    private int minimumCanvasExtentDp(int cells) {
        // Adds cells times target, a margin on both sides, and a gap between adjacent cells.
        // Example: target 48 and 16 columns gives 768 + 32 + 75 = 875 dp, and 10 rows give 480 +
        // 32 + 45 = 557 dp.
        return interactiveTargetDp * cells + (CANVAS_MARGIN_DP * 2) + Math.max(0, cells - 1) * GRID_GAP_DP;
    }
}
