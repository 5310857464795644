/*
 * Gives the offline contract its affiliate info by invoking the injected GetAffiliateInfoUseCase
 * on every call and returning that AffiliateInfo unchanged.
 */
package com.fenvevo.merchant.reader.offline

import com.fenvevo.contract.offline.GetAffiliateInfoUseCase
import com.fenvevo.contract.offline.GetOfflineAffiliateInfoUseCaseContract
import com.fenvevo.contract.offline.models.AffiliateInfo

import javax.inject.Inject

class GetOfflineAffiliateInfoUseCaseImpl @Inject constructor(
    private val getAffiliateInfoUseCase: GetAffiliateInfoUseCase,
) : GetOfflineAffiliateInfoUseCaseContract {
    override operator fun invoke(): AffiliateInfo = getAffiliateInfoUseCase()
}
