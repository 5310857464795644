/*
 * Maps the business country in IdentityModel to a help-centre base address whose path carries a
 * language-region tag, such as sv-SE for Sweden. invoke reads identityModel.businessCountryCode on
 * every call, compares it against the public two-letter country constants, and returns the
 * matching private address constant as is, with no substitution. Codes with no branch fall back to
 * the en-GB address, which is the same string as the GB branch. Other classes can reference the
 * country constants, since only the address constants are private.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.identity.login.models.IdentityModel

import javax.inject.Inject

/**
 * Holds no state besides the injected IdentityModel, so each invoke reflects the country code at
 * the moment of the call.
 */
internal class GetBaseSupportUrlByCountryUseCase @Inject constructor(
    private val identityModel: IdentityModel
) {

    /**
     * Each branch is an equality check, taken in order, so matching is case-sensitive: "GB"
     * matches the UK branch, while "gb", "UK" or any unlisted code goes to the else default.
     * Example: a code of "FR" returns the address ending in fr-FR/articles.
     */
    fun invoke(): String = when (identityModel.businessCountryCode) {
        // GB's URL is the same en-GB URL as the default.
        // Changing either constant therefore splits them.
        UK_COUNTRY_CODE -> URL_TEMPLATE_FOR_UK
        DENMARK_COUNTRY_CODE -> URL_TEMPLATE_FOR_DENMARK
        FRANCE_COUNTRY_CODE -> URL_TEMPLATE_FOR_FRANCE
        NORWAY_COUNTRY_CODE -> URL_TEMPLATE_FOR_NORWAY
        ITALY_COUNTRY_CODE -> URL_TEMPLATE_FOR_ITALY
        IRELAND_COUNTRY_CODE -> URL_TEMPLATE_FOR_IRELAND
        SWEDEN_COUNTRY_CODE -> URL_TEMPLATE_FOR_SWEDEN
        FINLAND_COUNTRY_CODE -> URL_TEMPLATE_FOR_FINLAND
        PORTUGAL_COUNTRY_CODE -> URL_TEMPLATE_FOR_PORTUGAL
        GERMANY_COUNTRY_CODE -> URL_TEMPLATE_FOR_GERMANY
        // Switzerland gets the German tag de-CH.
        SWITZERLAND_COUNTRY_CODE -> URL_TEMPLATE_FOR_SWITZERLAND
        // Luxembourg also uses a German tag, de-LU.
        LUXEMBOURG_COUNTRY_CODE -> URL_TEMPLATE_FOR_LUXEMBOURG
        SPAIN_COUNTRY_CODE -> URL_TEMPLATE_FOR_SPAIN
        AUSTRIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_AUSTRIA
        NETHERLANDS_COUNTRY_CODE -> URL_TEMPLATE_FOR_NETHERLANDS
        POLAND_COUNTRY_CODE -> URL_TEMPLATE_FOR_POLAND
        // Belgium gets the Dutch tag nl-BE.
        BELGIUM_COUNTRY_CODE -> URL_TEMPLATE_FOR_BELGIUM
        // Chile, Colombia and Peru each have their own Spanish tag (es-CL, es-CO, es-PE) rather
        // than es-ES.
        CHILE_COUNTRY_CODE -> URL_TEMPLATE_FOR_CHILE
        COLOMBIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_COLOMBIA
        GREECE_COUNTRY_CODE -> URL_TEMPLATE_FOR_GREECE
        SLOVENIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_SLOVENIA
        SLOVAKIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_SLOVAKIA
        ESTONIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_ESTONIA
        LATVIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_LATVIA
        PERU_COUNTRY_CODE -> URL_TEMPLATE_FOR_PERU
        HUNGARY_COUNTRY_CODE -> URL_TEMPLATE_FOR_HUNGARY
        // Cyprus uses the Greek tag el-CY, separate from Greece's el-GR.
        CYPRUS_COUNTRY_CODE -> URL_TEMPLATE_FOR_CYPRUS
        CROATIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_CROATIA
        LITHUANIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_LITHUANIA
        BULGARIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_BULGARIA
        ROMANIA_COUNTRY_CODE -> URL_TEMPLATE_FOR_ROMANIA
        // This is the last explicit branch. Adding a country needs a code constant, an address
        // constant and a branch here, or the country keeps falling to the en-GB default.
        CZECH_REPUBLIC_COUNTRY_CODE -> URL_TEMPLATE_FOR_CZECH_REPUBLIC
        else -> URL_TEMPLATE_FOR_REST_OF_EUROPE
    }

    companion object {

        /**
         * This is the fallback for every country code without its own branch in invoke.
         */
        private const val URL_TEMPLATE_FOR_REST_OF_EUROPE = "https://help.cardpay.example/en-GB/articles"
        /**
         * Each address differs from the others only in the language-region segment before
         * /articles.
         */
        private const val URL_TEMPLATE_FOR_SWEDEN = "https://help.cardpay.example/sv-SE/articles"
        private const val URL_TEMPLATE_FOR_NORWAY = "https://help.cardpay.example/nb-NO/articles"
        private const val URL_TEMPLATE_FOR_DENMARK = "https://help.cardpay.example/da-DK/articles"
        private const val URL_TEMPLATE_FOR_FRANCE = "https://help.cardpay.example/fr-FR/articles"
        private const val URL_TEMPLATE_FOR_ITALY = "https://help.cardpay.example/it-IT/articles"
        private const val URL_TEMPLATE_FOR_IRELAND = "https://help.cardpay.example/en-IE/articles"
        /**
         * Identical to the fallback value; see the note on the GB branch.
         */
        private const val URL_TEMPLATE_FOR_UK = "https://help.cardpay.example/en-GB/articles"
        private const val URL_TEMPLATE_FOR_FINLAND = "https://help.cardpay.example/fi-FI/articles"
        private const val URL_TEMPLATE_FOR_PORTUGAL = "https://help.cardpay.example/pt-PT/articles"
        private const val URL_TEMPLATE_FOR_GERMANY = "https://help.cardpay.example/de-DE/articles"
        private const val URL_TEMPLATE_FOR_SWITZERLAND = "https://help.cardpay.example/de-CH/articles"
        private const val URL_TEMPLATE_FOR_LUXEMBOURG = "https://help.cardpay.example/de-LU/articles"
        private const val URL_TEMPLATE_FOR_SPAIN = "https://help.cardpay.example/es-ES/articles"
        private const val URL_TEMPLATE_FOR_AUSTRIA = "https://help.cardpay.example/de-AT/articles"
        private const val URL_TEMPLATE_FOR_NETHERLANDS = "https://help.cardpay.example/nl-NL/articles"
        private const val URL_TEMPLATE_FOR_POLAND = "https://help.cardpay.example/pl-PL/articles"
        private const val URL_TEMPLATE_FOR_BELGIUM = "https://help.cardpay.example/nl-BE/articles"
        private const val URL_TEMPLATE_FOR_CHILE = "https://help.cardpay.example/es-CL/articles"
        private const val URL_TEMPLATE_FOR_COLOMBIA = "https://help.cardpay.example/es-CO/articles"
        private const val URL_TEMPLATE_FOR_GREECE = "https://help.cardpay.example/el-GR/articles"
        private const val URL_TEMPLATE_FOR_SLOVENIA = "https://help.cardpay.example/sl-SI/articles"
        private const val URL_TEMPLATE_FOR_SLOVAKIA = "https://help.cardpay.example/sk-SK/articles"
        private const val URL_TEMPLATE_FOR_ESTONIA = "https://help.cardpay.example/et-EE/articles"
        private const val URL_TEMPLATE_FOR_LATVIA = "https://help.cardpay.example/lv-LV/articles"
        private const val URL_TEMPLATE_FOR_PERU = "https://help.cardpay.example/es-PE/articles"
        private const val URL_TEMPLATE_FOR_HUNGARY = "https://help.cardpay.example/hu-HU/articles"
        private const val URL_TEMPLATE_FOR_CYPRUS = "https://help.cardpay.example/el-CY/articles"
        private const val URL_TEMPLATE_FOR_CROATIA = "https://help.cardpay.example/hr-HR/articles"
        private const val URL_TEMPLATE_FOR_LITHUANIA = "https://help.cardpay.example/lt-LT/articles"
        private const val URL_TEMPLATE_FOR_BULGARIA = "https://help.cardpay.example/bg-BG/articles"
        private const val URL_TEMPLATE_FOR_ROMANIA = "https://help.cardpay.example/ro-RO/articles"
        private const val URL_TEMPLATE_FOR_CZECH_REPUBLIC = "https://help.cardpay.example/cs-CZ/articles"
        /**
         * The country codes are public, uppercase two-letter ISO 3166-1 alpha-2 values, and invoke
         * matches them exactly.
         */
        const val SWEDEN_COUNTRY_CODE: String = "SE"
        const val NORWAY_COUNTRY_CODE: String = "NO"
        const val FINLAND_COUNTRY_CODE: String = "FI"
        const val DENMARK_COUNTRY_CODE: String = "DK"
        const val FRANCE_COUNTRY_CODE: String = "FR"
        const val ITALY_COUNTRY_CODE: String = "IT"
        const val IRELAND_COUNTRY_CODE: String = "IE"
        const val PORTUGAL_COUNTRY_CODE: String = "PT"
        /**
         * The constant name says UK but the value is "GB", the ISO code for the United Kingdom, so
         * an identity carrying "UK" would not match.
         */
        const val UK_COUNTRY_CODE: String = "GB"
        const val GERMANY_COUNTRY_CODE: String = "DE"
        const val SWITZERLAND_COUNTRY_CODE: String = "CH"
        const val LUXEMBOURG_COUNTRY_CODE: String = "LU"
        const val SPAIN_COUNTRY_CODE: String = "ES"
        const val AUSTRIA_COUNTRY_CODE: String = "AT"
        const val NETHERLANDS_COUNTRY_CODE: String = "NL"
        const val POLAND_COUNTRY_CODE: String = "PL"
        const val BELGIUM_COUNTRY_CODE: String = "BE"
        const val CHILE_COUNTRY_CODE: String = "CL"
        const val COLOMBIA_COUNTRY_CODE: String = "CO"
        const val GREECE_COUNTRY_CODE: String = "GR"
        const val SLOVENIA_COUNTRY_CODE: String = "SI"
        const val SLOVAKIA_COUNTRY_CODE: String = "SK"
        const val ESTONIA_COUNTRY_CODE: String = "EE"
        const val LATVIA_COUNTRY_CODE: String = "LV"
        const val PERU_COUNTRY_CODE: String = "PE"
        const val HUNGARY_COUNTRY_CODE: String = "HU"
        const val CYPRUS_COUNTRY_CODE: String = "CY"
        const val CROATIA_COUNTRY_CODE: String = "HR"
        const val LITHUANIA_COUNTRY_CODE: String = "LT"
        const val BULGARIA_COUNTRY_CODE: String = "BG"
        const val ROMANIA_COUNTRY_CODE: String = "RO"
        const val CZECH_REPUBLIC_COUNTRY_CODE: String = "CZ"
    }
}
