/*
 * Saves a polling result and exposes it as a nullable Flow, beside a feature-enabled check.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate

import kotlinx.coroutines.flow.Flow

interface SoloHybridUpdatesRepository {
    fun isSoloHybridFeatureEnabled(): Boolean

    suspend fun setPollingResultStatus(status: Boolean)

    fun getPollingResultStatus(): Flow<Boolean?>
}
