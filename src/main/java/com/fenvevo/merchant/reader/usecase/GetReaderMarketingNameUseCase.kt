/*
 * Returns the customer-facing name of a reader type, which varies for US and Brazilian business
 * countries.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.Reader.Type.AIR
import com.fenvevo.merchant.reader.models.Reader.Type.AIR_LITE
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS_CLESS
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS_LITE
import com.fenvevo.merchant.reader.models.Reader.Type.SOLO
import com.fenvevo.merchant.reader.models.Reader.Type.SOLO_UL
import com.fenvevo.merchant.reader.models.Reader.Type.THREE_G

import javax.inject.Inject

internal class GetReaderMarketingNameUseCase @Inject constructor(
    private val identityModel: IdentityModel
) {

    fun invoke(reader: Reader.Type): String {
        // Exact, case-sensitive comparison. Both flags are computed on every call, even when the
        // chosen branch ignores them.
        val isUserNA = identityModel.businessCountryCode.equals(US_COUNTRY_CODE)
        val isUserBrazilian =
            identityModel.businessCountryCode.equals(BRAZIL_COUNTRY_CODE)

        return when (reader) {
            // Brazil changes only the PIN_PLUS family, while US changes AIR, AIR_LITE and THREE_G.
            // Example: a US account with AIR_LITE gets "Plus", the same name as AIR.
            PIN_PLUS_CLESS, PIN_PLUS, PIN_PLUS_LITE -> if (isUserBrazilian) "Top" else "PinPlus"
            AIR -> if (isUserNA) "Plus" else "Air"
            AIR_LITE -> if (isUserNA) "Plus" else "Air Lite"
            THREE_G -> if (isUserNA) "Pro" else "3G"
            // The Solo names are the same in every country.
            SOLO -> "Solo"
            SOLO_UL -> "Solo Lite"
        }
    }

    companion object {

        const val US_COUNTRY_CODE: String = "US"
        const val BRAZIL_COUNTRY_CODE: String = "BR"
    }
}
