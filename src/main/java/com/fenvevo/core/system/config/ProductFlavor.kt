/*
 * Closed set of four product types derived from the application ID.
 */
package com.fenvevo.core.system.config

public sealed interface ProductFlavor {
    public data object SuperApp : ProductFlavor
    public data object Register : ProductFlavor
    public data object Terminal : ProductFlavor
    public data object Adyen : ProductFlavor
}
