/*
 * Builds a Material 2 theme from CircuitUi tokens and wraps the given content in MaterialTheme.
 * Colours and shapes come from fixed CircuitUi values on each call. Typography depends on
 * isBrandRefreshThemeApplied: it uses either a prebuilt set or one assembled from CircuitUi text
 * styles. All three are then passed together to MaterialTheme, so any Material 2 component inside
 * content reads them.
 */
package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTypography
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Defines the M2 material theme for the Compose Composable inside it.
 *
 * @param content The actual composable that needs to be styled with the M2 theme.
 */
@Composable
internal fun M2Theme(
    content: @Composable () -> Unit
) {
    // A light palette only: every accent slot maps to the one strong accent colour, and onPrimary
    // and onSecondary reuse the normal background colour.
    val colorsM2 = lightColors(
        primary = CircuitUi.Colors.Backgrounds.Accent.strong,
        primaryVariant = CircuitUi.Colors.Backgrounds.Accent.strong,
        secondary = CircuitUi.Colors.Backgrounds.Accent.strong,
        secondaryVariant = CircuitUi.Colors.Backgrounds.Accent.strong,
        background = CircuitUi.Colors.Backgrounds.normal,
        surface = CircuitUi.Colors.Backgrounds.normal,
        error = CircuitUi.Colors.Backgrounds.Danger.strong,
        onPrimary = CircuitUi.Colors.Backgrounds.normal,
        onSecondary = CircuitUi.Colors.Backgrounds.normal,
        onBackground = CircuitUi.Colors.Foregrounds.normal,
        onSurface = CircuitUi.Colors.Foregrounds.normal,
        onError = CircuitUi.Colors.Foregrounds.onStrong,
    )

    val typographyM2 = if (isBrandRefreshThemeApplied()) {
        SumUpTypography.material2
    } else {
        // Styles not passed here, such as caption, button and overline, keep Material's default
        // values.
        Typography(
            h1 = CircuitUi.Typography.headline1,
            h2 = CircuitUi.Typography.headline2,
            h3 = CircuitUi.Typography.headline3,
            h4 = CircuitUi.Typography.headline4,
            subtitle1 = CircuitUi.Typography.body1Subtle,
            subtitle2 = CircuitUi.Typography.body2Subtle,
            body1 = CircuitUi.Typography.body1,
            body2 = CircuitUi.Typography.body2
        )
    }

    val shapesM2 = Shapes(
        small = CircuitUi.Shapes.small,
        medium = CircuitUi.Shapes.medium,
        large = CircuitUi.Shapes.large
    )

    MaterialTheme(
        colors = colorsM2,
        typography = typographyM2,
        shapes = shapesM2,
        content = content
    )
}
