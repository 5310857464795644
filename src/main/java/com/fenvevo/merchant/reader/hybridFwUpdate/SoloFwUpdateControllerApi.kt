package com.fenvevo.merchant.reader.hybridFwUpdate

import com.fenvevo.merchant.reader.controllers.usecase.model.SoloDelegatedTokenRequestModel
import com.fenvevo.merchant.reader.controllers.usecase.model.SoloSwuEndpointStatus
import com.fenvevo.merchant.reader.hybridFwUpdate.model.SoloHybridEvent

import kotlinx.coroutines.flow.Flow

interface SoloFwUpdateControllerApi {
    // Flow of hybrid update events
    val hybridUpdateEvents: Flow<SoloHybridEvent>

    // Fetch firmware update status
    suspend fun getSoloFirmwareUpdateStatus(): Result<SoloSwuEndpointStatus>

    // Send the delegated token for the Solo hybrid update
    suspend fun sendSoloDelegatedToken(request: SoloDelegatedTokenRequestModel): Result<Boolean>

    // Start the installation of the update
    suspend fun startInstallation(): Result<Boolean>

    /**
     * Suspends, so callers must invoke it from a coroutine.
     */
    suspend fun handleSoloHybridUpdateJourney()

    suspend fun handlePollingResult(isReadyToInstall: Boolean)

    /**
     * Nullable, so observers can tell an unset result from true or false.
     */
    fun observePollingResult(): Flow<Boolean?>

    /**
     * Not suspending, so it must answer without waiting on other work.
     */
    fun isSoloHybridUpdatePossible(): Boolean

    suspend fun resetPollingStatus()

    fun stopPollingForUpdateStatus()
}
