/*
 * Text for one story: a required headline with optional description and button text.
 */
package com.fenvevo.designlib.circuitui.components.stories.models

data class SumUpStoryDescriptionUiModel(
    val headlineText: String,
    val descriptionText: String?,
    val buttonText: String?,
)
