/*
 * Builds a Material 3 theme from the CircuitUi design tokens and wraps the given content in it,
 * with a deprecated alias that forwards to it. Color roles are mapped from the CircuitUi
 * background, foreground and border tokens. The typography set is picked at composition time by
 * isBrandRefreshThemeApplied(), and the shapes are passed through. The content is then composed
 * inside MaterialTheme and, within that, inside M2Theme.
 */
package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.fenvevo.designlib.circuitui.compose.typography.SumUpTypography
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * ReplaceWith lets the IDE rewrite call sites to OneDesignLanguageTheme(), though the content
 * argument still has to be carried over.
 */
@Deprecated(
    message = "CircuitUiTheme will be rename OneDesignLanguageTheme, this method will be removed soon",
    replaceWith = ReplaceWith("OneDesignLanguageTheme()")
)
@Composable
fun CircuitUiTheme(
    content: @Composable () -> Unit,
) {
    // Passes the content on unchanged, so both entry points produce the same theme.
    OneDesignLanguageTheme(content = content)
}

@Composable
fun OneDesignLanguageTheme(
    content: @Composable () -> Unit,
) {
    // Many roles share a token: secondary, tertiary, tertiaryContainer, background, surface and
    // surfaceContainerHighest all use Backgrounds.normal. Roles not named here, such as scrim,
    // keep the lightColorScheme defaults.
    val colorScheme = lightColorScheme(
        primary = CircuitUi.Colors.Backgrounds.Accent.strong,
        onPrimary = CircuitUi.Colors.Foregrounds.onStrong,
        primaryContainer = CircuitUi.Colors.Backgrounds.accent,
        onPrimaryContainer = CircuitUi.Colors.Foregrounds.accent,
        inversePrimary = Color.Unspecified,
        secondary = CircuitUi.Colors.Backgrounds.normal,
        onSecondary = CircuitUi.Colors.Foregrounds.normal,
        secondaryContainer = CircuitUi.Colors.Backgrounds.accent,
        onSecondaryContainer = CircuitUi.Colors.Foregrounds.normal,
        tertiary = CircuitUi.Colors.Backgrounds.normal,
        onTertiary = CircuitUi.Colors.Foregrounds.normal,
        tertiaryContainer = CircuitUi.Colors.Backgrounds.normal,
        onTertiaryContainer = CircuitUi.Colors.Foregrounds.normal,
        background = CircuitUi.Colors.Backgrounds.normal,
        onBackground = CircuitUi.Colors.Foregrounds.normal,
        surface = CircuitUi.Colors.Backgrounds.normal,
        onSurface = CircuitUi.Colors.Foregrounds.normal,
        surfaceVariant = CircuitUi.Colors.Backgrounds.subtle,
        onSurfaceVariant = CircuitUi.Colors.Foregrounds.subtle,
        surfaceTint = Color.White,
        inverseSurface = CircuitUi.Colors.Backgrounds.strong,
        inverseOnSurface = CircuitUi.Colors.Foregrounds.onStrong,
        error = CircuitUi.Colors.Backgrounds.Danger.strong,
        onError = CircuitUi.Colors.Foregrounds.onStrong,
        errorContainer = CircuitUi.Colors.Backgrounds.danger,
        onErrorContainer = CircuitUi.Colors.Foregrounds.danger,
        outline = CircuitUi.Colors.Borders.subtle,
        outlineVariant = CircuitUi.Colors.Borders.normal,
        surfaceContainerHigh = CircuitUi.Colors.Backgrounds.subtle,
        surfaceContainerHighest = CircuitUi.Colors.Backgrounds.normal,
    )

    // This is read on each composition of this function, so the result of
    // isBrandRefreshThemeApplied() decides the whole text style set every time the theme composes.
    val typography = if (isBrandRefreshThemeApplied()) {
        SumUpTypography.material3
    } else {
        // Only eight slots are set, and the other Material 3 slots keep their defaults. Each
        // style's color is cleared to Unspecified, so text takes its color from the surrounding
        // content color rather than from the token.
        Typography(
            displayLarge = CircuitUi.Typography.headline1.copy(color = Color.Unspecified),
            displayMedium = CircuitUi.Typography.headline2.copy(color = Color.Unspecified),
            displaySmall = CircuitUi.Typography.headline3.copy(color = Color.Unspecified),
            headlineMedium = CircuitUi.Typography.headline4.copy(color = Color.Unspecified),
            titleMedium = CircuitUi.Typography.body1Subtle.copy(color = Color.Unspecified),
            titleSmall = CircuitUi.Typography.body2Subtle.copy(color = Color.Unspecified),
            bodyLarge = CircuitUi.Typography.body1.copy(color = Color.Unspecified),
            bodyMedium = CircuitUi.Typography.body2.copy(color = Color.Unspecified),
        )
    }

    // The CircuitUi shapes are RoundedCornerShapes, which Material 3 Shapes takes as they are
    val shapes = Shapes(
        extraSmall = CircuitUi.Shapes.extraSmall,
        small = CircuitUi.Shapes.small,
        medium = CircuitUi.Shapes.medium,
        large = CircuitUi.Shapes.large,
        extraLarge = CircuitUi.Shapes.extraLarge,
    )

    // The color scheme, shapes and typography built above are passed in together here.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = shapes,
        typography = typography,
    ) {
        // Also provides the Material 2 theme to the content
        M2Theme(
            content = content,
        )
    }
}
