/*
 * Draws a row of rounded, evenly spaced progress segments, as for a sequence of stories. The
 * background call fills every segment fully. The foreground call, drawn over it, fills the
 * segments before the active one fully and the active one in proportion to elapsed time. Both use
 * one private loop that splits the width between the gaps, and each segment is mirrored for
 * right-to-left layouts.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.timeline

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.LayoutDirection

/**
 * Passing the last index with progress 1 makes the loop draw every segment at full width.
 */
fun DrawScope.drawTimelineIndicatorBackground(
    numberOfSegments: Int,
    color: Color,
    indicatorGap: Float,
) = drawSegments(
    numberOfSegments = numberOfSegments,
    activeSegmentIndex = numberOfSegments - 1,
    activeSegmentProgress = 1f,
    color = color,
    segmentGap = indicatorGap
)

/**
 * Progress is timestamp over duration, clamped to 0..1: 1500 of 3000 fills half of the active
 * segment, and a duration of 0 or less gives 0 without dividing.
 */
fun DrawScope.drawTimelineIndicatorForeground(
    numberOfSegments: Int,
    activeIndex: Int,
    timestamp: Long,
    duration: Long,
    color: Color,
    indicatorGap: Float,
) = drawSegments(
    numberOfSegments = numberOfSegments,
    activeSegmentIndex = activeIndex,
    activeSegmentProgress = if (duration > 0) (timestamp.toFloat() / duration).coerceIn(0f, 1f) else 0f,
    color = color,
    segmentGap = indicatorGap
)

private fun DrawScope.drawSegments(
    numberOfSegments: Int,
    activeSegmentIndex: Int,
    activeSegmentProgress: Float,
    color: Color,
    segmentGap: Float,
) {
    val maxWidth = size.width
    val height = size.height
    // Example: width 100 with three segments and gap 5 leaves 90 to draw, so each segment is 30
    // wide, at offsets 0, 35 and 70.
    val drawWidth = maxWidth - segmentGap * (numberOfSegments - 1)
    val segmentWidth = drawWidth / numberOfSegments

    var offset = 0f
    for (i in 0 until activeSegmentIndex) {
        drawSegment(
            width = segmentWidth,
            height = height,
            offset = offset,
            color = color,
        )
        offset += segmentWidth + segmentGap
    }
    drawSegment(
        width = segmentWidth * activeSegmentProgress,
        height = height,
        offset = offset,
        color = color,
    )
}

private fun DrawScope.drawSegment(
    width: Float,
    height: Float,
    offset: Float,
    color: Color,
) {
    val left: Float
    val right: Float
    if (layoutDirection == LayoutDirection.Ltr) {
        left = offset
        right = left + width
    } else {
        // In RTL the offset is measured from the right edge of the canvas
        right = size.width - offset
        left = right - width
    }
    // A corner radius of half the height makes each end a full semicircle.
    drawRoundRect(
        color = color,
        topLeft = Offset(x = left, y = 0f),
        size = Size(right - left, height),
        cornerRadius = CornerRadius(height / 2f)
    )
}
