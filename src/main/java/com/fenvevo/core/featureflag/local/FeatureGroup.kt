/*
 * Lists the groups features are sorted into. Each constant carries a display groupName, which can
 * differ from the constant's name, as FTU shows.
 */
package com.fenvevo.core.featureflag.local

enum class FeatureGroup(
    val groupName: String,
) {
    AndroidTerminal("Android Terminal"),
    Booking("Booking"),
    Catalog("Catalog"),
    Inventory("Inventory"),
    POS("POS"),
    Reporting("Reporting"),
    Support("Support"),
    Register("Register"),
    Technical("Technical"),
    FTU("First-time user experience"),
    MobilePlatform("Mobile Platform"),
    Promotions("Promotions"),
    Other("Other")
    ;
}
