package com.fenvevo.designlib.circuitui.utils.window

/** Width classes of a window, by its width in Dp: under 600 compact, under 840 medium, else expanded. */
public enum class WindowWidthSize {
    COMPACT, MEDIUM, EXPANDED;

    public companion object {
        public fun compute(dpWidth: Float): WindowWidthSize = when {
            dpWidth < 600f -> COMPACT
            dpWidth < 840f -> MEDIUM
            else -> EXPANDED
        }
    }
}

/** Height classes of a window, by its height in Dp: under 480 compact, under 900 medium, else expanded. */
public enum class WindowHeightSize {
    COMPACT, MEDIUM, EXPANDED;

    public companion object {
        public fun compute(dpHeight: Float): WindowHeightSize = when {
            dpHeight < 480f -> COMPACT
            dpHeight < 900f -> MEDIUM
            else -> EXPANDED
        }
    }
}
