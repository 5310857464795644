/*
 * Coordinates the hybrid firmware update of a Solo card reader and reports each outcome as a
 * SoloHybridEvent on a shared flow that callers collect. It reads the reader's update endpoint
 * state. Depending on that state, it fetches a delegated token and hands it to the reader to start
 * a download, reports whether installation can proceed given the battery, or signals a fallback to
 * the legacy flow. A polling scheduler, started once the token is accepted, feeds a stored polling
 * status; observePollingResult exposes that status and handlePollingResult turns it into events.
 * startInstallation clears the status, installs, stops polling and returns to IDLE after a fixed
 * wait.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.controllers.usecase.model.SoloDelegatedTokenRequestModel
import com.fenvevo.merchant.reader.controllers.usecase.model.SoloSwuEndpointStatus
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.GetDeviceInfoUseCase
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.GetSoloFwUpdateStateUseCase
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.SendSoloDelegatedTokenUseCase
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.StartSoloFwInstallationUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.model.SoloHybridEvent
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.GetSoloHybridPollingStatusUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.IsSoloFwHybridFeatureEnabledUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.SetSoloHybridPollingStatusUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.worker.SoloHybridPollingScheduler
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResult
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResult.SoloFwUpdateResultErrorCode
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SwuEndpointInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Holds no state of its own besides the event flow; the polling status and the feature flag live
 * behind the injected use cases.
 */
internal class SoloFwUpdateController @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val sendSoloDelegatedTokenUseCase: SendSoloDelegatedTokenUseCase,
    private val startSoloFwInstallationUseCase: StartSoloFwInstallationUseCase,
    private val getSoloFwUpdateStateUseCase: GetSoloFwUpdateStateUseCase,
    private val fetchSoloHybridDelegatedTokenUseCase: FetchSoloHybridDelegatedTokenUseCase,
    private val soloHybridPollingScheduler: SoloHybridPollingScheduler,
    private val getSoloHybridPollingStatusUseCase: GetSoloHybridPollingStatusUseCase,
    private val setSoloHybridPollingStatusUseCase: SetSoloHybridPollingStatusUseCase,
    private val isSoloFwHybridFeatureEnabledUseCase: IsSoloFwHybridFeatureEnabledUseCase,
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase,
) : SoloFwUpdateControllerApi {

    /**
     * Created with no replay and no buffer, so emit suspends until every current collector has
     * taken the event, and events emitted while nobody collects are lost.
     */
    private val _soloHybridUpdateEvents = MutableSharedFlow<SoloHybridEvent>()
    override val hybridUpdateEvents: Flow<SoloHybridEvent>
        get() = _soloHybridUpdateEvents.asSharedFlow()

    override fun isSoloHybridUpdatePossible(): Boolean {
        return isSoloFwHybridFeatureEnabledUseCase()
    }

    override suspend fun getSoloFirmwareUpdateStatus(): Result<SoloSwuEndpointStatus> {
        Log.v("getSoloFirmwareUpdateStatus() called")
        return runIfSoloFwUpdateFeatureIsEnabled {
            getSoloFwUpdateStateUseCase()
        }
    }

    /**
     * A false result is ignored without any event, so collectors only hear about readiness once
     * polling reports true.
     */
    override suspend fun handlePollingResult(isReadyToInstall: Boolean) {
        Log.v("handlePollingResult() called with: isReadyToInstall = $isReadyToInstall")
        when {
            !isReadyToInstall -> return
            else -> {
                // Reads the battery freshly from device info rather than from the endpoint status;
                // a failed read is only logged and emits no event.
                isBatteryLevelSufficientToInstallUpdate()
                    .onSuccess { isSufficient ->
                        Log.v("isBatteryLevelSufficient result = [ $isSufficient ]")
                        when {
                            isSufficient -> emitEvent(SoloHybridEvent.READY_TO_INSTALL)
                            else -> emitEvent(SoloHybridEvent.BATTERY_LEVEL_TOO_LOW_TO_INSTALL)
                        }
                    }
                    .onFailure {
                        Log.e("Failed to check battery level: $it")
                    }
            }
        }
    }

    /**
     * Entry point of the journey: one status read decides the next step, and any failed read,
     * including a disabled feature, ends in the legacy fallback.
     */
    override suspend fun handleSoloHybridUpdateJourney() {
        Log.v("handleSoloHybridUpdateJourney() called")
        getSoloFirmwareUpdateStatus()
            .onSuccess {
                Log.v("state: $it")
                when (it.endpointInfo) {
                    SwuEndpointInfo.IDLE -> fetchAndSendDelegatedToken()
                    SwuEndpointInfo.READY_TO_INSTALL -> {
                        when {
                            // The comparison is strict: a battery level of 5 reports too low,
                            // while 6 reports ready to install.
                            it.batteryLevel > MINIMUM_REQUIRED_BATTERY_LEVEL_TO_INSTALL_UPDATE -> {
                                emitEvent(SoloHybridEvent.READY_TO_INSTALL)
                            }
                            else -> {
                                emitEvent(SoloHybridEvent.BATTERY_LEVEL_TOO_LOW_TO_INSTALL)
                            }
                        }
                    }
                    // The reader cannot tell its update state, so the caller is sent to the legacy
                    // update flow.
                    SwuEndpointInfo.UNKNOWN -> {
                        emitEvent(SoloHybridEvent.FALL_BACK_TO_LEGACY_UPDATE_FLOW)
                    }
                    SwuEndpointInfo.DOWNLOADING -> {
                        emitEvent(SoloHybridEvent.DOWNLOADING)
                    }
                    else -> Unit
                }
            }
            .onFailure {
                Log.d("getSoloFirmwareUpdateStatus() failed with: $it")
                emitEvent(SoloHybridEvent.FALL_BACK_TO_LEGACY_UPDATE_FLOW)
            }
    }

    override fun observePollingResult(): Flow<Boolean> {
        return getSoloHybridPollingStatusUseCase()
    }

    override suspend fun resetPollingStatus() {
        // Writing false clears any earlier "ready" value, so observers of the polling status do
        // not act on a stale result.
        setSoloHybridPollingStatusUseCase.invoke(false)
    }

    override suspend fun sendSoloDelegatedToken(
        request: SoloDelegatedTokenRequestModel,
    ): Result<Boolean> {
        Log.v("sendSoloDelegatedToken() called")
        return runIfSoloFwUpdateFeatureIsEnabled {
            sendSoloDelegatedTokenUseCase(request)
        }
    }

    override suspend fun startInstallation(): Result<Boolean> {
        Log.v("startInstallation() called")
        // Runs before the feature check, so the polling status is cleared even when installation
        // is then refused.
        resetPollingStatus()
        val isSoloFwUpdateFeatureEnabled = isSoloFwHybridFeatureEnabledUseCase()
        Log.v("isSoloFirmwareUpdateFeatureEnabled = [ $isSoloFwUpdateFeatureEnabled ]")
        if (!isSoloFwUpdateFeatureEnabled) {
            return Result.failure(
                SoloFwUpdateResult.Error(
                    errorCode = SoloFwUpdateResultErrorCode.FEATURE_UNAVAILABLE,
                ),
            )
        }
        // The onSuccess block is inline, so these suspend calls run in order inside
        // startInstallation, which returns only after the five-second wait in resetRebootingState.
        return startSoloFwInstallationUseCase().onSuccess {
            emitEvent(SoloHybridEvent.REBOOTING_CARD_READER)
            stopPollingForUpdateStatus()
            resetRebootingState()
        }.onFailure {
            Log.e("startInstallation() failed with: $it")
        }
    }

    override fun stopPollingForUpdateStatus() {
        soloHybridPollingScheduler.stopPolling(context = context)
    }

    /**
     * A failed fetch emits the fallback once and skips sending, because getOrNull then yields
     * null.
     */
    private suspend fun fetchAndSendDelegatedToken() {
        Log.v("sendSoloDelegatedToken() called")
        val delegatedTokenResult = runCatching {
            fetchSoloHybridDelegatedTokenUseCase()
        }.onFailure {
            Log.e("fetchSoloFwUpdateStateUseCase() failed with: $it")
            emitEvent(
                SoloHybridEvent.FALL_BACK_TO_LEGACY_UPDATE_FLOW,
            )
        }
        delegatedTokenResult.getOrNull()?.let { delegatedTokenResponse ->
            sendSoloDelegatedToken(
                request = SoloDelegatedTokenRequestModel(
                    delegatedTokenResponse.accessToken,
                    delegatedTokenResponse.merchantCode,
                    delegatedTokenResponse.countryCode,
                ),
            ).onSuccess {
                // Polling starts before DOWNLOAD_STARTED is emitted, so the scheduler is already
                // running when collectors react to the event.
                soloHybridPollingScheduler.startPolling(context = context)
                emitEvent(SoloHybridEvent.DOWNLOAD_STARTED)
            }.onFailure {
                Log.e("sendSoloDelegatedToken() failed with: $it")
                emitEvent(SoloHybridEvent.FALL_BACK_TO_LEGACY_UPDATE_FLOW)
            }
        }
    }

    /**
     * Suspends the caller until subscribers receive the event, so a slow collector delays the rest
     * of the calling method.
     */
    private suspend fun emitEvent(event: SoloHybridEvent) {
        Log.v("emitEvent() called with: event = $event")
        _soloHybridUpdateEvents.emit(value = event)
    }

    private suspend fun isBatteryLevelSufficientToInstallUpdate(): Result<Boolean> {
        // The inline onFailure lets this return leave the whole method, replacing the original
        // error with a generic one.
        val deviceInfoResult = getDeviceInfoUseCase().onFailure {
            Log.e("Failed to get device info: $it")
            return Result.failure(Exception("Failed to retrieve device info"))
        }
        // getOrThrow cannot throw here because the failure case has already returned.
        val batteryLevel = deviceInfoResult.getOrThrow().batteryLevel
        // Uses the same strict threshold as the journey check, so a level of exactly 5 counts as
        // insufficient.
        return Result.success(batteryLevel > MINIMUM_REQUIRED_BATTERY_LEVEL_TO_INSTALL_UPDATE)
    }

    // Runs the block only when the hybrid update feature is enabled, otherwise fails with FEATURE_UNAVAILABLE.
    private inline fun <T> runIfSoloFwUpdateFeatureIsEnabled(block: () -> Result<T>): Result<T> {
        // The flag is read on every call rather than cached, so toggling it affects the next
        // request immediately.
        val isSoloFwUpdateFeatureEnabled = isSoloFwHybridFeatureEnabledUseCase()
        Log.v("isSoloFirmwareUpdateFeatureEnabled = [ $isSoloFwUpdateFeatureEnabled ]")
        return if (isSoloFwUpdateFeatureEnabled) {
            block()
        } else {
            Result.failure(
                SoloFwUpdateResult.Error(
                    errorCode = SoloFwUpdateResultErrorCode.FEATURE_UNAVAILABLE,
                ),
            )
        }
    }

    private suspend fun resetRebootingState() {
        // Fallback: reset the rebooting state after a fixed time.
        delay(5000)
        // Emitting IDLE tells collectors the rebooting phase is over, whether or not the reader
        // has actually finished rebooting.
        emitEvent(SoloHybridEvent.IDLE)
    }

    companion object {
        /**
         * Battery levels must exceed this value; it is an exclusive lower bound shared by both
         * battery checks.
         */
        const val MINIMUM_REQUIRED_BATTERY_LEVEL_TO_INSTALL_UPDATE = 5
    }
}
