/*
 * Maps optional link colors onto the four interaction states of a Compose TextLinkStyles, all of
 * them underlined.
 */
@file:JvmName("SumUpLinkAnnotationKt")

package com.fenvevo.designlib.circuitui.components.text.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration

/**
 * The receiver is nullable so that callers can pass absent colors straight through. A null
 * receiver, or a state color left at Color.Unspecified, leaves that state's color unset. Every
 * state keeps the underline, so only the color can change on focus, hover or press.
 */
internal fun SumUpTextLinkColors?.toTextLinkStyles(): TextLinkStyles =
    TextLinkStyles(
        style =
            SpanStyle(
                color = this?.color ?: Color.Unspecified,
                textDecoration = TextDecoration.Underline,
            ),
        focusedStyle =
            SpanStyle(
                color = this?.focusedColor ?: Color.Unspecified,
                textDecoration = TextDecoration.Underline,
            ),
        hoveredStyle =
            SpanStyle(
                color = this?.hoveredColor ?: Color.Unspecified,
                textDecoration = TextDecoration.Underline,
            ),
        pressedStyle =
            SpanStyle(
                color = this?.pressedColor ?: Color.Unspecified,
                textDecoration = TextDecoration.Underline,
            ),
    )
