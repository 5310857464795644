/*
 * Maps each status dot style to theme attribute ids rather than to concrete colors, so the drawn
 * colors follow the active theme. A style holds a fill attribute for the default theme, a fill
 * attribute for the brand refresh theme, and an optional border attribute. getBackgroundColorAttr
 * uses the given context to pick between the two fill attributes. The border attribute is used as
 * it is under either theme.
 */
package com.fenvevo.designlib.circuitui.components.status.dot

import android.content.Context
import androidx.annotation.AttrRes
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Each field holds an attr id, which has to be resolved against a theme before it can be used as a
 * color. A null borderColor means the style draws no outline ring.
 */
public enum class SumUpStatusDotStyle(
    @AttrRes internal val color: Int,
    @AttrRes internal val borderColor: Int?,
    @AttrRes internal val brandRefreshColor: Int,
) {
    /**
     * None of the six solid styles has a border. Each has an Outline twin further down that keeps
     * the same two fill attributes and only adds a border.
     */
    Confirm(
        color = R.attr.circuitUi_tokens_foreground_Success,
        borderColor = null,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Success_Strong,
    ),
    Neutral(
        color = R.attr.circuitUi_tokens_foreground_Subtle,
        borderColor = null,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Highlight,
    ),
    Notify(
        color = R.attr.circuitUi_tokens_foreground_Warning,
        borderColor = null,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Warning_Strong,
    ),
    Alert(
        color = R.attr.circuitUi_tokens_foreground_Danger,
        borderColor = null,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Danger_Strong,
    ),
    Promo(
        color = R.attr.circuitUi_tokens_foreground_Promo,
        borderColor = null,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Promo_Strong,
    ),
    Special(
        color = R.attr.circuitUi_tokens_foreground_Accent,
        borderColor = null,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Strong,
    ),
    /**
     * Every Outline style uses the normal background attribute as its border, so all outlined dots
     * share one ring color whatever their status.
     */
    ConfirmOutline(
        color = R.attr.circuitUi_tokens_foreground_Success,
        borderColor = R.attr.circuitUi_tokens_background_Normal,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Success_Strong,
    ),
    NeutralOutline(
        color = R.attr.circuitUi_tokens_foreground_Subtle,
        borderColor = R.attr.circuitUi_tokens_background_Normal,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Highlight,
    ),
    NotifyOutline(
        color = R.attr.circuitUi_tokens_foreground_Warning,
        borderColor = R.attr.circuitUi_tokens_background_Normal,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Warning_Strong,
    ),
    AlertOutline(
        color = R.attr.circuitUi_tokens_foreground_Danger,
        borderColor = R.attr.circuitUi_tokens_background_Normal,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Danger_Strong,
    ),
    PromoOutline(
        color = R.attr.circuitUi_tokens_foreground_Promo,
        borderColor = R.attr.circuitUi_tokens_background_Normal,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Promo_Strong,
    ),
    SpecialOutline(
        color = R.attr.circuitUi_tokens_foreground_Accent,
        borderColor = R.attr.circuitUi_tokens_background_Normal,
        brandRefreshColor = R.attr.circuitUi_tokens_background_Strong,
    );

    /**
     * Returns an attr id, not a color. For example, Alert gives the Danger_Strong background
     * attribute under the brand refresh theme and the Danger foreground attribute otherwise. The
     * border attribute has no brand refresh counterpart, so only the fill changes with that theme.
     */
    internal fun getBackgroundColorAttr(context: Context) =
        if (context.isBrandRefreshThemeApplied()) {
            brandRefreshColor
        } else {
            color
        }
}
