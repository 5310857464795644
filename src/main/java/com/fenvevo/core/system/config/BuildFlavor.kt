package com.fenvevo.core.system.config

/**
 * Sealed, so an exhaustive when over flavors must handle all six objects.
 */
sealed interface BuildFlavor {

    data object Production : BuildFlavor

    data object Alpha : BuildFlavor

    data object Dev0 : BuildFlavor

    data object Dodo : BuildFlavor

    data object Kiwi : BuildFlavor

    data object Phoenix : BuildFlavor
}
