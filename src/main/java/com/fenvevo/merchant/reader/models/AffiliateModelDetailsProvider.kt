/*
 * Adapts AffiliateModel to AffiliateDetailsProvider by forwarding the token lookup and the
 * populated check to APIInformation(), which is called again on every request.
 */
package com.fenvevo.merchant.reader.models

import com.fenvevo.affiliate.AffiliateDetailsProvider
import javax.inject.Inject

class AffiliateModelDetailsProvider @Inject constructor(
    private val affiliateModel: AffiliateModel
) : AffiliateDetailsProvider {

    override fun getAccessToken(): String? =
        affiliateModel.APIInformation().getAccessToken()

    override fun isApiInformationPopulated() =
        affiliateModel.APIInformation().isApiInformationPopulated()
}
