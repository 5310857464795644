/*
 * Plain immutable holders that describe stories, their texts and their themes. Theme fields hold
 * attribute ids that the composables resolve against the current theme, as the timeline indicator
 * does with colorFromAttr.
 */
package com.fenvevo.designlib.circuitui.components.stories.models

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.media3.common.MediaItem
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpButtonType

/**
 * A story played from a media item; its header and description may be absent.
 */
data class SumUpMediaStoryUiModel(
    val mediaItem: MediaItem,
    val headerUiModel: SumUpStoriesHeaderUiModel?,
    val descriptionUiModel: SumUpStoryDescriptionUiModel?,
    val descriptionTheme: SumUpStoryDescriptionTheme,
)

/**
 * A story of one colour with an image, a required description, its own duration in milliseconds
 * and its own top bar theme.
 */
data class SumUpSolidFillStoryUiModel(
    @ColorInt val backgroundColor: Int,
    val durationInMillis: Long,
    val imageSource: SumUpImageSource,
    val descriptionUiModel: SumUpStoryDescriptionUiModel,
    val descriptionTheme: SumUpStoryDescriptionTheme,
    val topBarTheme: SumUpStoryTopBarTheme,
)

/** Labels for assistive technologies; the timeline's provider gets (current story, story count). */
data class SumUpStoriesAccessibilityLabels(
    val playButtonContentDescription: String = "",
    val pauseButtonContentDescription: String = "",
    val closeButtonContentDescription: String = "",
    val previousStoryButtonContentDescription: String = "",
    val nextStoryButtonContentDescription: String = "",
    val storiesTimelineContentDescriptionProvider: (Int, Int) -> String = EmptyAccessibilityLabelFunction,
)

data class SumUpStoriesErrorUiModel(val message: String, val reloadButtonText: String)

data class SumUpStoriesHeaderUiModel(@DrawableRes val iconResId: Int, val title: String)

/** Colours are theme attributes. */
data class SumUpStoriesHeaderTheme(@AttrRes val titleColorResId: Int) {
    companion object {
        /**
         * The dark preset sets the title in the on-strong foreground token.
         */
        val dark = SumUpStoriesHeaderTheme(R.attr.circuitUi_tokens_foreground_OnStrong)
    }
}

data class SumUpStoryDescriptionTheme(
    @AttrRes val headlineTextColorResId: Int,
    @AttrRes val descriptionTextColorResId: Int,
    val actionButtonType: SumUpButtonType,
)

data class SumUpTimelineIndicatorTheme(@AttrRes val backgroundColorResId: Int, @AttrRes val foregroundColorResId: Int) {
    companion object {
        /**
         * Dark preset: the background uses the subtle on-strong token and the foreground uses the
         * full one.
         */
        val dark = SumUpTimelineIndicatorTheme(
            R.attr.circuitUi_tokens_foreground_OnStrong_Subtle,
            R.attr.circuitUi_tokens_foreground_OnStrong,
        )
    }
}

/**
 * Groups the header and timeline themes that a top bar needs.
 */
data class SumUpStoryTopBarTheme(
    val headerTheme: SumUpStoriesHeaderTheme,
    val timelineIndicatorTheme: SumUpTimelineIndicatorTheme,
)
