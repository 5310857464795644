/*
 * Maps each status-line style to theme attribute ids for an icon's tint and the background behind
 * it. Each style holds two pairs of ids: a default pair and a pair for the brand-refresh theme.
 * Callers pass a Context to the two getters, which check that Context's theme and return the
 * matching id. The result is an attribute id, not a color, so the caller still has to resolve it
 * against the theme.
 */
package com.fenvevo.designlib.circuitui.components.status.line

import android.content.Context
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * All four constructor values are R.attr ids. They only become colors once they are resolved
 * through a themed Context.
 */
enum class SumUpStatusLineStyle(
    internal val iconTintColor: Int,
    internal val iconBackgroundColor: Int,
    internal val brandRefreshIconTintColor: Int,
    internal val brandRefreshIconBackgroundColor: Int,
) {
    Confirm(
        iconTintColor = R.attr.circuitUi_tokens_foreground_Success,
        iconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshIconTintColor = R.attr.circuitUi_tokens_background_Success_Strong,
        brandRefreshIconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
    ),
    /**
     * Neutral is the only entry whose brand-refresh background is not foreground_OnStrong. Its
     * brand-refresh tint is also a background token.
     */
    Neutral(
        iconTintColor = R.attr.circuitUi_tokens_foreground_Subtle,
        iconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshIconTintColor = R.attr.circuitUi_tokens_background_Highlight,
        brandRefreshIconBackgroundColor = R.attr.circuitUi_tokens_foreground_Normal
    ),
    Notify(
        iconTintColor = R.attr.circuitUi_tokens_foreground_Warning,
        iconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshIconTintColor = R.attr.circuitUi_tokens_background_Warning_Strong,
        brandRefreshIconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong
    ),
    Alert(
        iconTintColor = R.attr.circuitUi_tokens_foreground_Danger,
        iconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshIconTintColor = R.attr.circuitUi_tokens_background_Danger_Strong,
        brandRefreshIconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong
    ),
    Promo(
        iconTintColor = R.attr.circuitUi_tokens_foreground_Promo,
        iconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshIconTintColor = R.attr.circuitUi_tokens_background_Promo_Strong,
        brandRefreshIconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong
    ),
    /**
     * Special uses the same tint and background ids in both themes, so the theme check never
     * changes its result.
     */
    Special(
        iconTintColor = R.attr.circuitUi_tokens_foreground_Normal,
        iconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshIconTintColor = R.attr.circuitUi_tokens_foreground_Normal,
        brandRefreshIconBackgroundColor = R.attr.circuitUi_tokens_foreground_OnStrong
    );

    /**
     * The theme is checked on every call, so one enum entry follows whichever Context is passed.
     * For example, Alert returns circuitUi_tokens_background_Danger_Strong under the brand-refresh
     * theme and circuitUi_tokens_foreground_Danger otherwise.
     */
    internal fun getIconTintColorAttr(context: Context): Int =
        if (context.isBrandRefreshThemeApplied()) brandRefreshIconTintColor else iconTintColor

    /**
     * Works the same way as the tint getter. Every entry except Neutral returns
     * foreground_OnStrong in both themes.
     */
    internal fun getIconBackgroundColorAttr(context: Context): Int =
        if (context.isBrandRefreshThemeApplied())
            brandRefreshIconBackgroundColor else iconBackgroundColor
}
