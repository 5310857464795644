/*
 * Picks the string-array resource of readers for troubleshooting. It reads the business country
 * code from the identity model on every invoke, so the choice follows the current login. Codes
 * that do not match are mapped to the default array.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.merchant.reader.R
import javax.inject.Inject

internal class GetTroubleshootedReaderArrayByCountryUseCase @Inject constructor(
    private val identityModel: IdentityModel,
) {
    operator fun invoke() = when (identityModel.businessCountryCode) {
        AUSTRALIA_COUNTRY_CODE -> R.array.reader_australia
        BRAZIL_COUNTRY_CODE -> R.array.reader_brazil
        COLOMBIA_COUNTRY_CODE -> R.array.reader_colombia
        PERU_COUNTRY_CODE -> R.array.reader_peru
        US_COUNTRY_CODE -> R.array.reader_usa
        // any country with default reader order
        else -> R.array.reader_other_countries
    }

    /**
     * Matching uses string equality, so it is case-sensitive: a code of "us" would not match US
     * and would get the default array.
     */
    companion object {
        const val BRAZIL_COUNTRY_CODE = "BR"
        const val AUSTRALIA_COUNTRY_CODE = "AU"
        const val US_COUNTRY_CODE = "US"
        const val COLOMBIA_COUNTRY_CODE = "CO"
        const val PERU_COUNTRY_CODE = "PE"
    }
}
