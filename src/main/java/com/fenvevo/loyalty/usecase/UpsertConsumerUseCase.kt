/*
 * Adds or updates a loyalty consumer by phone number, returning ConsumerUpsert in Result.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.ConsumerUpsert

interface UpsertConsumerUseCase {
    suspend operator fun invoke(phoneNumber: String): Result<ConsumerUpsert>
}
