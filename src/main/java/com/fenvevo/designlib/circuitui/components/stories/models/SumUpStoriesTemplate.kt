/*
 * Closed set of story layouts: Media carries stories with an error state and a top bar theme,
 * while SolidFill carries only stories. Both carry an optional header and labels, and being sealed
 * lets a when cover both without an else.
 */
package com.fenvevo.designlib.circuitui.components.stories.models

sealed interface SumUpStoriesTemplate {

    data class Media(
        val stories: List<SumUpMediaStoryUiModel>,
        val headerUiModel: SumUpStoriesHeaderUiModel?,
        val errorUiModel: SumUpStoriesErrorUiModel,
        val accessibilityLabels: SumUpStoriesAccessibilityLabels,
        val topBarTheme: SumUpStoryTopBarTheme,
    ) : SumUpStoriesTemplate

    data class SolidFill(
        val stories: List<SumUpSolidFillStoryUiModel>,
        val headerUiModel: SumUpStoriesHeaderUiModel?,
        val accessibilityLabels: SumUpStoriesAccessibilityLabels,
    ) : SumUpStoriesTemplate
}
