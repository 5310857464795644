package com.fenvevo.designlib.circuitui.compose.component

import android.content.res.Configuration
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

/** The components' previews in the light and the dark theme. */
@Preview(name = "Light")
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class DefaultPreviews

/** Previews at the largest font scale. */
@Preview(name = "Large font", fontScale = 2f)
annotation class SumUpPreviewLargeFont

/** Every status style, for previews. */
class StylePreviewParameterProvider : PreviewParameterProvider<SumUpStatusStyle> {
    override val values: Sequence<SumUpStatusStyle> = SumUpStatusStyle.entries.asSequence()
}

/** The link colour of the light theme, for previews. */
val LinkColorLight = Color(0xFF3063E9)
