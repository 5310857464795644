package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.components.SumUpContextualNavigation

/** Side navigation styles, in the order of the `sumupContextualNavigationStyle` XML values. */
enum class SumUpContextualNavigationStyle { NORMAL, ICONS_ONLY }

/** Unknown indexes fall back to NORMAL. */
fun getSumUpContextualNavigationStyleFromIndex(index: Int): SumUpContextualNavigationStyle =
    SumUpContextualNavigationStyle.entries.getOrNull(index) ?: SumUpContextualNavigationStyle.NORMAL

/** What the tablet side navigation shows: its two icons, the back chevron and the menu. */
data class SumUpTabletSideNavigationConfig(
    @DrawableRes val topIconDrawable: Int? = null,
    @DrawableRes val bottomIconDrawable: Int? = null,
    val isBackChevronVisible: Boolean = false,
    val isContextualNavigationVisible: Boolean = true,
    val menuItems: List<SumUpContextualNavigation.Item> = emptyList(),
)
