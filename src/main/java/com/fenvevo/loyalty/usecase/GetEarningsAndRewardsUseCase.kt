/*
 * Loads a sale's loyalty earnings and rewards, with failures carried in Result.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.ConsumerEarningsAndRewards

interface GetEarningsAndRewardsUseCase {
    suspend operator fun invoke(saleId: String): Result<ConsumerEarningsAndRewards>
}
