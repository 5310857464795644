/*
 * Registers IDE previews for list item samples, with no runtime logic of its own. Each private
 * function wraps exactly one sample call in OneDesignLanguageTheme, so the sample reads its
 * styling from that theme. @PreviewLightDark then renders each function twice, once in light mode
 * and once in dark mode. Adding a sample means adding one more function of the same shape.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Previews are file-private, so only tooling uses them and no other file can call them.
 */
@PreviewLightDark
@Composable
private fun SumUpListItemPreview() = OneDesignLanguageTheme {
    // The sample runs inside the theme lambda; called outside that lambda, it would not get the
    // theme's values.
    SumUpListItemLabelTrailingValueDetailsMenuCardsPreview()
}

@PreviewLightDark
@Composable
private fun SumUpListItemActionLabelPreview() = OneDesignLanguageTheme {
    SumUpListItemActionLabel()
}

@PreviewLightDark
@Composable
private fun SumUpListItemDividerPreview() = OneDesignLanguageTheme {
    SumUpListItemDividerSample()
}

@PreviewLightDark
@Composable
private fun SumUpListItemLabelDetailsPreview() = OneDesignLanguageTheme {
    SumUpListItemLabelDetailsSample()
}

@PreviewLightDark
@Composable
private fun ListItemContentLabelDetailsMorePreview() = OneDesignLanguageTheme {
    SumUpListItemLabelDetailsMoreSample()
}

@PreviewLightDark
@Composable
private fun SumUpListItemPairPreview() = OneDesignLanguageTheme {
    SumUpListItemPairSample()
}

@PreviewLightDark
@Composable
private fun SumUpListItemStatusPreview() = OneDesignLanguageTheme {
    SumUpListItemStatusSample()
}

@PreviewLightDark
@Composable
private fun ListItemTrailingValueChevronPreview() = OneDesignLanguageTheme {
    SumUpListItemTrailingValueChevronSample()
}

@PreviewLightDark
@Composable
private fun ListItemLeadingCheckboxPreview() = OneDesignLanguageTheme {
    SumUpListItemLeadingCheckboxSamples()
}

@PreviewLightDark
@Composable
private fun ListItemLeadingRadioButtonPreview() = OneDesignLanguageTheme {
    SumUpListItemLeadingRadioButtonSamples()
}

@PreviewLightDark
@Composable
private fun SumUpListItemLabelTrailingDetailsPreview() = OneDesignLanguageTheme {
    SumUpListItemLabelTrailingDetailsSample()
}

@PreviewLightDark
@Composable
private fun SumUpListItemLabelTrailingMenuPreview() = OneDesignLanguageTheme {
    SumUpListItemLabelTrailingMenuSample()
}

@PreviewLightDark
@Composable
private fun SumUpListItemLabelTrailingValueMenuPreview() = OneDesignLanguageTheme {
    SumUpListItemLabelTrailingValueMenuSample()
}

@PreviewLightDark
@Composable
private fun SumUpListItemLabelTrailingValueDetailsMenuPreview() = OneDesignLanguageTheme {
    // Same wrapping as every preview above, so this one also renders in light and dark.
    SumUpListItemLabelTrailingValueDetailsMenuSample()
}
