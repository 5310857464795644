/*
 * Supplies an injectable UpsertConsumerUseCase that creates or updates no consumer.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.ConsumerUpsert
import javax.inject.Inject

/**
 * A stub implementation of the UpsertConsumerUseCase.
 */
class StubUpsertConsumerUseCase @Inject constructor() : UpsertConsumerUseCase {

    override suspend operator fun invoke(phoneNumber: String): Result<ConsumerUpsert> {
        // phoneNumber is neither read nor checked, and every call, even with an empty number,
        // returns a failed Result holding NotImplementedError.
        return Result.failure(NotImplementedError("This is a stub implementation of StubUpsertConsumerUseCase"))
    }
}
