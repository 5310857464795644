/*
 * Builds an AffiliateInfo on each invocation by copying the affiliate key and the appId,
 * foreignTransactionId and additionalInfo from the current AffiliateModel.APIInformation().
 */
package com.fenvevo.reader.sdk.affiliate

import com.fenvevo.contract.offline.GetAffiliateInfoUseCase
import com.fenvevo.contract.offline.models.AffiliateInfo
import com.fenvevo.merchant.reader.models.AffiliateModel
import javax.inject.Inject

class SdkGetAffiliateInfoUseCase @Inject constructor(
    private val affiliateModel: AffiliateModel
) : GetAffiliateInfoUseCase {
    override operator fun invoke(): AffiliateInfo {
        // Values are read at call time and nothing is cached between invocations.
        return AffiliateInfo(
            affiliateKey = affiliateModel.affiliateKey,
            appId = affiliateModel.APIInformation().appId,
            foreignTransactionId = affiliateModel.APIInformation().foreignTransactionId,
            additionInfo = affiliateModel.APIInformation().additionalInfo,
        )
    }
}
