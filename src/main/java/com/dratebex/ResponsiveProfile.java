/*
 * Turns a window's pixel size and system insets into a usable size in dp and a width, height and
 * combined size class. The combined class is compact if either side is compact and expanded only
 * if both are. Orientation and large-text flags are derived once in the constructor. The helpers
 * then size touch targets from the large-text flag and fit columns into the stored width, so every
 * result depends only on the values captured by calculate.
 */
package com.dratebex;

/** Calculates size classes and touch-target sizing from the available window area. */
public final class ResponsiveProfile {
    public enum SizeClass { COMPACT, MEDIUM, EXPANDED }

    public final float availableWidthDp;
    public final float availableHeightDp;
    public final float fontScale;
    public final SizeClass widthClass;
    public final SizeClass heightClass;
    public final SizeClass layoutClass;
    public final boolean portrait;
    public final boolean largeText;

    private ResponsiveProfile(float availableWidthDp,
                              float availableHeightDp,
                              float fontScale,
                              SizeClass widthClass,
                              SizeClass heightClass,
                              SizeClass layoutClass) {
        this.availableWidthDp = availableWidthDp;
        this.availableHeightDp = availableHeightDp;
        this.fontScale = fontScale;
        this.widthClass = widthClass;
        this.heightClass = heightClass;
        this.layoutClass = layoutClass;
        // A square window counts as portrait because the comparison includes equality.
        this.portrait = availableHeightDp >= availableWidthDp;
        // Font scales from 1.30 upward raise touch targets from 48 dp to 60 dp.
        this.largeText = fontScale >= 1.30f;
    }

    public static ResponsiveProfile calculate(int windowWidthPx,
                                              int windowHeightPx,
                                              int insetLeftPx,
                                              int insetTopPx,
                                              int insetRightPx,
                                              int insetBottomPx,
                                              float densityDpi,
                                              float fontScale) {
        // A zero or negative density becomes 1, which avoids division by zero and leaves pixel
        // values unchanged.
        float density = densityDpi > 0f ? densityDpi : 1f;
        int left = Math.max(0, insetLeftPx);
        int top = Math.max(0, insetTopPx);
        int right = Math.max(0, insetRightPx);
        int bottom = Math.max(0, insetBottomPx);
        // Negative insets count as zero, and the usable size is at least 1 pixel. For example,
        // 2000 px wide with an 80 px right inset at density 2 gives 1920 px, which is 960 dp and
        // EXPANDED.
        int usableWidthPx = Math.max(1, windowWidthPx - left - right);
        int usableHeightPx = Math.max(1, windowHeightPx - top - bottom);
        float usableWidthDp = usableWidthPx / density;
        float usableHeightDp = usableHeightPx / density;
        SizeClass widthClass = widthClass(usableWidthDp);
        SizeClass heightClass = heightClass(usableHeightDp);
        SizeClass layoutClass;
        // For example, 960 x 600 dp gives an EXPANDED width and a MEDIUM height, so the layout
        // class is MEDIUM; any compact side makes it COMPACT.
        if (widthClass == SizeClass.COMPACT || heightClass == SizeClass.COMPACT) {
            layoutClass = SizeClass.COMPACT;
        } else if (widthClass == SizeClass.EXPANDED && heightClass == SizeClass.EXPANDED) {
            layoutClass = SizeClass.EXPANDED;
        } else {
            layoutClass = SizeClass.MEDIUM;
        }
        // The font scale is floored at 0.5 before it is stored.
        return new ResponsiveProfile(usableWidthDp, usableHeightDp, Math.max(0.5f, fontScale), widthClass, heightClass, layoutClass);
    }

    /**
     * Below 600 dp is compact, and from 840 dp upward is expanded; the height limits below are 480
     * dp and 720 dp.
     */
    private static SizeClass widthClass(float widthDp) {
        if (widthDp < 600f) return SizeClass.COMPACT;
        if (widthDp < 840f) return SizeClass.MEDIUM;
        return SizeClass.EXPANDED;
    }

    private static SizeClass heightClass(float heightDp) {
        if (heightDp < 480f) return SizeClass.COMPACT;
        if (heightDp < 720f) return SizeClass.MEDIUM;
        return SizeClass.EXPANDED;
    }

    public boolean isCompact() { return layoutClass == SizeClass.COMPACT; }

    public boolean isCompactLandscape() { return isCompact() && !portrait; }

    public int interactiveTargetDp() { return largeText ? 60 : 48; }

    /** Number of equal-width columns that fit, never more than the requested count. */
    public int fittingColumns(int requestedColumns,
                              int horizontalChromeDp,
                              int minimumItemDp,
                              int horizontalGapDp) {
        // Zero or negative requests and gaps are clamped, and items never go below the
        // touch-target size.
        int requested = Math.max(1, requestedColumns);
        float contentWidthDp = Math.max(1f, availableWidthDp - Math.max(0, horizontalChromeDp));
        int effectiveMinimumDp = Math.max(interactiveTargetDp(), minimumItemDp);
        int gapDp = Math.max(0, horizontalGapDp);
        // n items with n-1 gaps fit when n*min + (n-1)*gap fits in the width, which is n ≤
        // (width+gap)/(min+gap). With 960 dp, 40 dp of chrome, a 100 dp minimum and an 8 dp gap,
        // 928/108 floors to 8.
        int fit = (int) Math.floor((contentWidthDp + gapDp) / (effectiveMinimumDp + gapDp));
        // At least one column is returned even when nothing fits, and never more than requested; a
        // request for 6 in the example above gives 6.
        return Math.max(1, Math.min(requested, fit));
    }
}
