/*
 * Declares an argument-free invoke operator returning AffiliateInfo, so instances are called like
 * functions.
 */
package com.fenvevo.contract.offline

import com.fenvevo.contract.offline.models.AffiliateInfo

interface GetOfflineAffiliateInfoUseCaseContract {
    operator fun invoke(): AffiliateInfo
}
