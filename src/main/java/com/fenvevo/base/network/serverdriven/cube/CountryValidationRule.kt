package com.fenvevo.base.network.serverdriven.cube

/** How a country's mobile numbers are written: its dial prefixes, trunk and subscriber number lengths. */
interface CountryValidationRule {
    val countryPrefix: String
    val internationalPrefix: String
    val mobilePrefixRegex: String
    val nationalTrunk: String
    val subscriberNumberLengthMax: Int
    val subscriberNumberLengthMin: Int
    fun isEmpty(): Boolean
}
