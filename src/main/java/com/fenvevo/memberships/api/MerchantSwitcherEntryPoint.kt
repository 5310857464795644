/*
 * Lists the four entry points that a merchant-switcher check can be made from.
 */
package com.fenvevo.memberships.api

enum class MerchantSwitcherEntryPoint {
    HOME_SCREEN,
    MORE_MENU_SCREEN,
    PROFILE_SCREEN,
    OTHER_SCREEN,
}
