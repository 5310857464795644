package com.fenvevo.designlib.circuitui.compose.typography

import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration

/** A text's decoration: a font style (italic) or a line through or under it. */
enum class SumUpTextDecoration(val fontStyle: FontStyle, val textDecoration: TextDecoration) {
    None(FontStyle.Normal, TextDecoration.None),
    Italic(FontStyle.Italic, TextDecoration.None),
    StrikeThrough(FontStyle.Normal, TextDecoration.LineThrough),
    Underline(FontStyle.Normal, TextDecoration.Underline),
}
