/*
 * Supplies an injectable GetEarningsAndRewardsUseCase that performs no lookup.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.ConsumerEarningsAndRewards
import javax.inject.Inject

/**
 * A stub implementation of the GetEarningsAndRewardsUseCase.
 */
class StubGetEarningsAndRewardsUseCase @Inject constructor() : GetEarningsAndRewardsUseCase {
    override suspend fun invoke(saleId: String): Result<ConsumerEarningsAndRewards> {
        // saleId is ignored, and every call returns a failed Result holding NotImplementedError,
        // so callers always take their failure branch.
        return Result.failure(NotImplementedError("This is a stub implementation of StubGetEarningsAndRewardsUseCase"))
    }
}
