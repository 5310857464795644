/*
 * Renders a story description as a top-aligned, horizontally centered column with an optional
 * headline, body text and action button. Each part appears only when its text is present and
 * non-empty. Text colors are resolved from theme attribute ids through colorFromAttr, and the
 * button type comes from the theme. Button clicks are passed to the caller's onButtonClick. A
 * private preview renders all three parts.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoryDescriptionTheme
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoryDescriptionUiModel
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText
import com.fenvevo.designlib.circuitui.compose.component.SumUpButton
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

/**
 * A composable to display a [SumUpStoryDescriptionUiModel].
 */
@Composable
fun SumUpStoryDescription(
    uiModel: SumUpStoryDescriptionUiModel,
    theme: SumUpStoryDescriptionTheme,
    modifier: Modifier = Modifier,
    onButtonClick: () -> Unit = {}
) {
    // The caller's modifier is applied only to this outer column; the children get no modifier of
    // their own.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The headline is read without a null check, so only an empty string hides it, and no
        // spacer comes before it.
        if (uiModel.headlineText.isNotEmpty()) {
            SumUpHeadlineText(
                text = uiModel.headlineText,
                textAlign = TextAlign.Center,
                color = colorFromAttr(theme.headlineTextColorResId),
                size = SumUpTextSize.Headline.L
            )
        }

        // Null and empty descriptions are both skipped. The kilo spacer sits inside the let, so
        // the gap appears only with the description, even when there is no headline above it.
        uiModel.descriptionText?.takeIf { it.isNotEmpty() }?.let { descriptionText ->
            Spacer(modifier = Modifier.height(CircuitUi.Spaces.kilo))
            SumUpBodyText(
                text = descriptionText,
                textAlign = TextAlign.Center,
                color = colorFromAttr(theme.descriptionTextColorResId)
            )
        }

        // This follows the same rule as the description, with a mega spacer. With the default
        // onButtonClick, a tap on the button does nothing.
        uiModel.buttonText?.takeIf { it.isNotEmpty() }?.let { buttonText ->
            Spacer(modifier = Modifier.height(CircuitUi.Spaces.mega))
            SumUpButton(
                text = buttonText,
                type = theme.actionButtonType,
                onClick = onButtonClick
            )
        }
    }
}

@Preview
@Composable
private fun SumUpStoryDescriptionPreview() {
    OneDesignLanguageTheme {
        // Both text colors point at android.R.attr.colorAccent, which is resolved against the
        // enclosing OneDesignLanguageTheme.
        SumUpStoryDescription(
            uiModel = SumUpStoryDescriptionUiModel(
                headlineText = "This is a headline",
                descriptionText = "This is a wrapped multiline description that will be displayed on the a SumUpStoryDescription composable. This component was born to display something like this.",
                buttonText = "Tap me"
            ),
            theme = SumUpStoryDescriptionTheme(
                headlineTextColorResId = android.R.attr.colorAccent,
                descriptionTextColorResId = android.R.attr.colorAccent,
                actionButtonType = SumUpButtonType.PRIMARY
            )
        )
    }
}
