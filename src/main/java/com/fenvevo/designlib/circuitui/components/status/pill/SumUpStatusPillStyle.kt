/*
 * Holds theme attribute ids for each status-pill style: a text color and a pill fill, in a default
 * pair and a brand-refresh pair. Unlike the status-line style, this enum has no getter. The pill
 * composable reads these fields directly and picks the pair itself after checking the theme.
 */
package com.fenvevo.designlib.circuitui.components.status.pill

import com.fenvevo.designlib.circuitui.R

/**
 * These are R.attr ids, not colors. They are resolved later through colorFromAttr.
 */
enum class SumUpStatusPillStyle(
    internal val contentColor: Int,
    internal val backgroundColor: Int,
    internal val brandRefreshContentColor: Int,
    internal val brandRefreshBackgroundColor: Int,
) {
    /**
     * Most styles put OnStrong text on a strong background by default and switch to coloured text
     * on the lighter matching background under brand refresh. For example, Confirm goes from
     * foreground_OnStrong on background_Success_Strong to foreground_Success on
     * background_Success.
     */
    Confirm(
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        backgroundColor = R.attr.circuitUi_tokens_background_Success_Strong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Success,
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Success
    ),
    /**
     * Neutral and Special are exceptions: each keeps identical ids in both pairs.
     */
    Neutral(
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        backgroundColor = R.attr.circuitUi_tokens_background_Highlight,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Normal,
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Highlight
    ),
    Notify(
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        backgroundColor = R.attr.circuitUi_tokens_background_Warning_Strong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Warning,
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Warning
    ),
    Alert(
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        backgroundColor = R.attr.circuitUi_tokens_background_Danger_Strong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Danger,
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Danger
    ),
    Promo(
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        backgroundColor = R.attr.circuitUi_tokens_background_Promo_Strong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Promo,
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Promo
    ),
    Special(
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        backgroundColor = R.attr.circuitUi_tokens_background_Strong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Strong
    )
}
