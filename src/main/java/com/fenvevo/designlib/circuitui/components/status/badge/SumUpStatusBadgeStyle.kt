/*
 * Maps each badge style to theme attribute IDs for its text color, its fill, its outline and the
 * fill used under the brand refresh theme. The values are attribute references rather than colors,
 * so callers resolve them against the current theme. getBackgroundColorAttr uses a Context to pick
 * which of the two fill attributes applies. A null attribute means that layer is not drawn by the
 * badge composable.
 */
package com.fenvevo.designlib.circuitui.components.status.badge

import android.content.Context
import androidx.annotation.AttrRes

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Defines the styles available for the badge component
 */
enum class SumUpStatusBadgeStyle(
    @AttrRes
    internal val contentColor: Int,
    @AttrRes
    internal val backgroundColor: Int?,
    @AttrRes
    internal val borderColor: Int?,
    @AttrRes
    internal val brandRefreshBackgroundColor: Int?,
) {

    /**
     * Arguments follow the constructor order: content color, classic fill, border, brand refresh
     * fill. Filled styles pass null as the border, so only a background is drawn.
     */
    Confirm(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Success_Strong,
        null,
        R.attr.circuitUi_tokens_background_Success_Strong,
    ),

    /**
     * Neutral pairs Normal foreground text with the Highlight background, while the strongly
     * filled styles use OnStrong text.
     */
    Neutral(
        R.attr.circuitUi_tokens_foreground_Normal,
        R.attr.circuitUi_tokens_background_Highlight,
        null,
        R.attr.circuitUi_tokens_background_Highlight,
    ),

    Notify(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Warning_Strong,
        null,
        R.attr.circuitUi_tokens_background_Warning_Strong,
    ),

    Alert(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Danger_Strong,
        null,
        R.attr.circuitUi_tokens_background_Danger_Strong,
    ),

    Promo(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Promo_Strong,
        null,
        R.attr.circuitUi_tokens_background_Promo_Strong,
    ),

    /**
     * Special is the only entry whose brand refresh fill differs from its classic fill. It uses
     * background_Strong normally and foreground_Normal under brand refresh, so editing one theme's
     * look here leaves the other unchanged.
     */
    Special(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Strong,
        null,
        R.attr.circuitUi_tokens_foreground_Normal,
    ),

    /**
     * Both fill attributes are null, so getBackgroundColorAttr returns null in either theme. The
     * badge then shows only the border_Strong outline around Normal-colored text.
     */
    SpecialOutline(
        R.attr.circuitUi_tokens_foreground_Normal,
        null,
        R.attr.circuitUi_tokens_border_Strong,
        null,
    ),

    /**
     * Outline variants keep their filled background and add a border from the background_Normal
     * token. Their brand refresh fill matches the classic fill.
     */
    ConfirmOutline(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Success_Strong,
        R.attr.circuitUi_tokens_background_Normal,
        R.attr.circuitUi_tokens_background_Success_Strong,
    ),

    NeutralOutline(
        R.attr.circuitUi_tokens_foreground_Normal,
        R.attr.circuitUi_tokens_background_Highlight,
        R.attr.circuitUi_tokens_background_Normal,
        R.attr.circuitUi_tokens_background_Highlight,
    ),

    NotifyOutline(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Warning_Strong,
        R.attr.circuitUi_tokens_background_Normal,
        R.attr.circuitUi_tokens_background_Warning_Strong,
    ),

    AlertOutline(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Danger_Strong,
        R.attr.circuitUi_tokens_background_Normal,
        R.attr.circuitUi_tokens_background_Danger_Strong,
    ),

    PromoOutline(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Promo_Strong,
        R.attr.circuitUi_tokens_background_Normal,
        R.attr.circuitUi_tokens_background_Promo_Strong,
    ),

    /**
     * Filled with background_Strong in both themes, unlike Special, and bordered like the other
     * outline variants.
     */
    SpecialOutlineBlack(
        R.attr.circuitUi_tokens_foreground_OnStrong,
        R.attr.circuitUi_tokens_background_Strong,
        R.attr.circuitUi_tokens_background_Normal,
        R.attr.circuitUi_tokens_background_Strong,
    );

    /**
     * Returns @AttrRes based on the current theme.
     *
     * Returns [brandRefreshBackgroundColor] if the brand refresh theme is applied, or
     * [backgroundColor] otherwise.
     */
    @AttrRes
    internal fun getBackgroundColorAttr(context: Context): Int? =
        if (context.isBrandRefreshThemeApplied()) brandRefreshBackgroundColor else backgroundColor
}
