/*
 * Draws an error state for stories as a centered column. It stacks an alert icon, the model's
 * message as a small centered headline, and a secondary button that calls onRetryClick. A preview
 * renders it inside the theme with sample text.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpButtonBase
import com.fenvevo.designlib.circuitui.components.stories.models.SumUpStoriesErrorUiModel
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText
import com.fenvevo.designlib.circuitui.compose.component.SumUpButton
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.models.SumUpButtonType

@Composable
public fun SumUpStoriesErrorState(
    errorUiModel: SumUpStoriesErrorUiModel,
    modifier: Modifier = Modifier,
    onRetryClick: () -> Unit = {},
) {
    // Arrangement.Center only matters when the caller's modifier gives the column more height than
    // its content, for example fillMaxSize.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        // A null contentDescription leaves the icon out for accessibility services. Its tint reads
        // the same OnStrong foreground attribute as the headline, so icon and text share one
        // color.
        Icon(
            painter = painterResource(id = R.drawable.sumup_ic_alert_24),
            contentDescription = null,
            tint = com.fenvevo.designlib.circuitui.compose.util.colorFromAttr(
                R.attr.circuitUi_tokens_foreground_OnStrong,
            ),
        )
        // The smaller kilo gap ties the icon to the message, while the larger giga gap below sets
        // the button apart.
        Spacer(modifier = Modifier.height(CircuitUi.Spaces.kilo))
        // fillMaxWidth gives the text the column's full width, so TextAlign.Center also centers
        // wrapped lines.
        SumUpHeadlineText(
            text = errorUiModel.message,
            modifier = Modifier.fillMaxWidth(),
            color = com.fenvevo.designlib.circuitui.compose.util.colorFromAttr(
                R.attr.circuitUi_tokens_foreground_OnStrong,
            ),
            textAlign = TextAlign.Center,
            size = SumUpTextSize.Headline.S,
        )
        Spacer(modifier = Modifier.height(CircuitUi.Spaces.giga))
        // With no modifier, the button keeps its own width and the column's horizontal alignment
        // centers it.
        SumUpButton(
            text = errorUiModel.reloadButtonText,
            type = SumUpButtonType.SECONDARY,
            size = SumUpButtonBase.ButtonSize.KILO,
            onClick = onRetryClick,
        )
    }
}

@Preview
@Composable
private fun SumUpStoriesErrorStatePreview() {
    OneDesignLanguageTheme {
        // The preview keeps the empty default onRetryClick, so the button does nothing when
        // tapped.
        SumUpStoriesErrorState(
            errorUiModel = SumUpStoriesErrorUiModel(
                message = "No story available",
                reloadButtonText = "Reload",
            ),
        )
    }
}
