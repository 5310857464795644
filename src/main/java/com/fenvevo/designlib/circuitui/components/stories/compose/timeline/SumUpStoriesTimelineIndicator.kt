/*
 * Draws the stories' timeline on a Canvas from the current story's index, elapsed time and
 * duration. Both colours are resolved from the theme's attributes, and the gap is converted to
 * pixels before drawing.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.timeline

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpTimelineIndicatorTheme
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

val TIMELINE_INDICATOR_DEFAULT_HEIGHT = 4.dp
private val INDICATOR_GAP = 4.dp

/** One segment a story: stories before the current one full, the current one filled to its position. */
@Composable
fun SumUpStoriesTimelineIndicator(
    storiesCount: Int,
    currentStoryIndex: Int,
    currentStoryTimestamp: Long,
    currentStoryDurationInMillis: Long,
    modifier: Modifier = Modifier,
    contentDescriptionProvider: (Int, Int) -> String,
    theme: SumUpTimelineIndicatorTheme,
) {
    val background = colorFromAttr(theme.backgroundColorResId)
    val foreground = colorFromAttr(theme.foregroundColorResId)
    // Canvas draws in pixels, so the 4 dp gap is converted with the current density.
    val gap = with(LocalDensity.current) { INDICATOR_GAP.toPx() }
    val description = contentDescriptionProvider(currentStoryIndex, storiesCount)
    Canvas(modifier.semantics { contentDescription = description }) {
        // With no stories nothing is drawn, though the semantics description is still set.
        if (storiesCount <= 0) return@Canvas
        drawTimelineIndicatorBackground(storiesCount, background, gap)
        // Background first, then foreground, so the foreground paints over it.
        drawTimelineIndicatorForeground(
            storiesCount, currentStoryIndex, currentStoryTimestamp, currentStoryDurationInMillis, foreground, gap
        )
    }
}
