/*
 * Pairs a WindowWidthSize with a WindowHeightSize. Instances come only from the companion's
 * compute functions, because the constructor is private. The pixel overload divides by density to
 * get dp and forwards to the dp overload, which hands each axis to its own type's compute. equals
 * and hashCode both use the same two fields, so two instances built for the same pair compare
 * equal and hash alike.
 */
package com.fenvevo.designlib.circuitui.utils.window

public class WindowSize private constructor(
    public val windowWidthSize: WindowWidthSize,
    public val windowHeightSize: WindowHeightSize
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other also fails here, because other?.javaClass is then null.
        if (javaClass != other?.javaClass) return false

        other as WindowSize

        if (windowWidthSize != other.windowWidthSize) return false
        if (windowHeightSize != other.windowHeightSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = windowWidthSize.hashCode()
        // The 31-multiplier combination uses the same two fields as equals, which keeps equal
        // objects at equal hash codes.
        result = 31 * result + windowHeightSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "WindowSize {windowWidthSize=$windowWidthSize, windowHeightSize=$windowHeightSize }"
    }

    public companion object {

        /**
         * Computes width and height size from dimensions in Dp.
         */
        @JvmStatic
        public fun compute(dpWidth: Float, dpHeight: Float): WindowSize {
            val windowWidthSize = WindowWidthSize.compute(dpWidth)
            val windowHeightSize = WindowHeightSize.compute(dpHeight)

            return WindowSize(windowWidthSize, windowHeightSize)
        }

        /**
         * Computes width and height size from dimensions in pixels, converted to Dp with the given density.
         */
        @JvmStatic
        public fun compute(widthPx: Int, heightPx: Int, density: Float): WindowSize {
            // Int divided by Float gives a Float. For example, 1440 px at density 3.0 gives 480
            // dp. A density of zero gives Infinity or NaN rather than an exception.
            val dpWidth = widthPx / density
            val dpHeight = heightPx / density
            return compute(dpWidth, dpHeight)
        }
    }
}
