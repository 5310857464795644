/*
 * Describes six notification toast styles, each pairing a drawable and an int value with two sets
 * of color attributes: one used when context.isBrandRefreshThemeApplied() is true, the other
 * otherwise. The internal getters make that choice again on every call from the given Context and
 * pass the chosen attribute to ViewUtils.getColorFromAttr, so the result follows the Context given
 * to each call. Border color is the exception: the brand refresh set never has one, and in the
 * other set only the two OnStrong entries lack one.
 */
package com.fenvevo.designlib.circuitui.models

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * attributeValue runs 0 to 5 in declaration order, so it equals each entry's ordinal; inserting or
 * reordering entries would make the two differ. The color fields hold attribute ids, not colors,
 * and only the getters below turn them into color ints.
 */
public enum class SumUpNotificationToastStyle(
    internal val attributeValue: Int,
    @DrawableRes internal val notificationIcon: Int,
    @AttrRes private val backgroundColor: Int,
    @AttrRes private val borderColor: Int?,
    @AttrRes private val contentColor: Int,
    @AttrRes private val notificationIconColor: Int,
    @AttrRes private val brandRefreshBackgroundColor: Int,
    @AttrRes private val brandRefreshContentColor: Int,
    @AttrRes private val brandRefreshNotificationIconColor: Int,
) {
    /**
     * For Confirm the theme changes the background: the legacy set resolves
     * circuitUi_tokens_background_Normal with a Success border, while brand refresh resolves
     * circuitUi_tokens_background_Success with no border.
     */
    Confirm(
        attributeValue = 0,
        notificationIcon = R.drawable.sumup_ic_confirm_24,
        // Legacy theme colors
        backgroundColor = R.attr.circuitUi_tokens_background_Normal,
        borderColor = R.attr.circuitUi_tokens_border_Success,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        notificationIconColor = R.attr.circuitUi_tokens_foreground_Success,
        // New brand refresh theme colors
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Success,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Normal,
        brandRefreshNotificationIconColor = R.attr.circuitUi_tokens_foreground_Success,
    ),
    /**
     * Neutral is the one entry whose icon color depends on the theme: foreground_Accent in the
     * legacy set, foreground_Normal under brand refresh.
     */
    Neutral(
        attributeValue = 1,
        notificationIcon = R.drawable.sumup_ic_info_24,
        // Legacy theme colors
        backgroundColor = R.attr.circuitUi_tokens_background_Normal,
        borderColor = R.attr.circuitUi_tokens_border_Accent,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        notificationIconColor = R.attr.circuitUi_tokens_foreground_Accent,
        // New brand refresh theme colors
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Subtle,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Normal,
        brandRefreshNotificationIconColor = R.attr.circuitUi_tokens_foreground_Normal,
    ),
    Notify(
        attributeValue = 2,
        notificationIcon = R.drawable.sumup_ic_notify_24,
        // Legacy theme colors
        backgroundColor = R.attr.circuitUi_tokens_background_Normal,
        borderColor = R.attr.circuitUi_tokens_border_Warning,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        notificationIconColor = R.attr.circuitUi_tokens_foreground_Warning,
        // New brand refresh theme colors
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Warning,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Normal,
        brandRefreshNotificationIconColor = R.attr.circuitUi_tokens_foreground_Warning,
    ),
    Alert(
        attributeValue = 3,
        notificationIcon = R.drawable.sumup_ic_alert_24,
        // Legacy theme colors
        backgroundColor = R.attr.circuitUi_tokens_background_Normal,
        borderColor = R.attr.circuitUi_tokens_border_Danger,
        contentColor = R.attr.circuitUi_tokens_foreground_Normal,
        notificationIconColor = R.attr.circuitUi_tokens_foreground_Danger,
        // New brand refresh theme colors
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Danger,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_Normal,
        brandRefreshNotificationIconColor = R.attr.circuitUi_tokens_foreground_Danger,
    ),
    /**
     * This entry and AlertOnStrong name the same background, content and icon attributes in both
     * sets and have no border, so every getter returns the same result whichever theme is applied.
     */
    NotifyOnStrong(
        attributeValue = 4,
        notificationIcon = R.drawable.sumup_ic_notify_24,
        // Legacy theme colors (used as fallback when the brand refresh theme is not applied).
        backgroundColor = R.attr.circuitUi_tokens_background_Warning_OnStrong,
        borderColor = null,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        notificationIconColor = R.attr.circuitUi_tokens_foreground_Warning,
        // New brand refresh theme colors
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Warning_OnStrong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshNotificationIconColor = R.attr.circuitUi_tokens_foreground_Warning,
    ),
    AlertOnStrong(
        attributeValue = 5,
        notificationIcon = R.drawable.sumup_ic_alert_24,
        // Legacy theme colors
        backgroundColor = R.attr.circuitUi_tokens_background_Danger_OnStrong,
        borderColor = null,
        contentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        notificationIconColor = R.attr.circuitUi_tokens_foreground_Danger,
        // New brand refresh theme colors
        brandRefreshBackgroundColor = R.attr.circuitUi_tokens_background_Danger_OnStrong,
        brandRefreshContentColor = R.attr.circuitUi_tokens_foreground_OnStrong,
        brandRefreshNotificationIconColor = R.attr.circuitUi_tokens_foreground_Danger,
    ),
    ;

    /**
     * The attribute is chosen on each call; for example, Alert resolves
     * circuitUi_tokens_background_Danger under brand refresh and
     * circuitUi_tokens_background_Normal otherwise.
     */
    @ColorInt
    internal fun getBackgroundColor(context: Context): Int {
        return ViewUtils.getColorFromAttr(
            context,
            if (context.isBrandRefreshThemeApplied()) {
                brandRefreshBackgroundColor
            } else {
                backgroundColor
            },
        )
    }

    /**
     * Returns null whenever the brand refresh theme is applied, for any entry, and also for
     * NotifyOnStrong and AlertOnStrong in the legacy set, so callers must handle a missing border.
     */
    @ColorInt
    internal fun getBorderColor(context: Context): Int? {
        return if (context.isBrandRefreshThemeApplied()) {
            null
        } else {
            // The ?.let skips ViewUtils when the attribute is null, so a missing border never
            // reaches color resolution.
            borderColor?.let { ViewUtils.getColorFromAttr(context, it) }
        }
    }

    /**
     * Every entry names the same content attribute in both sets (foreground_Normal, or
     * foreground_OnStrong for the OnStrong entries), so with the current entries the theme check
     * here does not change the result.
     */
    @ColorInt
    internal fun getContentColor(context: Context): Int {
        return ViewUtils.getColorFromAttr(
            context,
            if (context.isBrandRefreshThemeApplied()) {
                brandRefreshContentColor
            } else {
                contentColor
            },
        )
    }

    /**
     * Only Neutral resolves a different attribute here depending on the theme.
     */
    @ColorInt
    internal fun getNotificationIconColor(context: Context): Int {
        return ViewUtils.getColorFromAttr(
            context,
            if (context.isBrandRefreshThemeApplied()) {
                brandRefreshNotificationIconColor
            } else {
                notificationIconColor
            },
        )
    }
}
