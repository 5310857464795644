/*
 * Maps a merchant country code to the automatic-receipts rules page for that locale, and falls
 * back to the en-gb page for any code that has no entry.
 */
package com.fenvevo.merchant.reader.autoreceipt

/**
 * Resolves privacy rules urls based on merchant country code.
 */
object PrivacyRulesUrlResolver {
    private const val defaultRuleUrl = "https://www.payments.example/en-gb/automatic-receipts-rules/"

    /**
     * Lookup is exact and case-sensitive: "FR" finds the French page, while "fr" or "DE" gets
     * defaultRuleUrl.
     */
    private val urlsMap = mapOf(
        "CL" to "https://www.payments.example/es-cl/reglas-recibos-automaticos/",
        "FR" to "https://www.payments.example/fr-fr/regles-recus-automatiques/",
        "IE" to "https://www.payments.example/en-ie/automatic-receipts-rules/",
        "IT" to "https://www.payments.example/it-it/regole-ricevute-automatiche/",
        "ES" to "https://www.payments.example/es-es/reglas-recibos-automaticos/",
        "UK" to "https://www.payments.example/en-gb/automatic-receipts-rules/",
    )

    @JvmStatic
    fun resolvePrivacyRulesUrl(merchantCountryCode: String): String {
        return urlsMap[merchantCountryCode] ?: defaultRuleUrl
    }
}
