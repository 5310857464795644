/*
 * Runs once per WorkManager period: if the solo hybrid feature is on, it reads the reader's update
 * state, stores whether that state is READY_TO_INSTALL, and cancels its own periodic job once the
 * reader reports IDLE. Its collaborators are not constructor-injected; each is fetched lazily from
 * a singleton Hilt entry point on first use. Every run returns success, so WorkManager never
 * retries a run and the period repeats until the job is cancelled.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate.GetSoloFwUpdateStateUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.IsSoloFwHybridFeatureEnabledUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.useCase.SetSoloHybridPollingStatusUseCase
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SwuEndpointInfo
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.InstallIn
import dagger.hilt.android.EarlyEntryPoint
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

internal class SoloHybridUpdateProgressPollingWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters
) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved from the application's singleton component on first access, so a run that exits
     * early never resolves the update-state use case or the scheduler.
     */
    private val entryPoint: WorkerEntryPoint by lazy {
        EntryPointAccessors.fromApplication(
            applicationContext,
            WorkerEntryPoint::class.java
        )
    }

    private val getSoloFwUpdateStateUseCase: GetSoloFwUpdateStateUseCase by lazy {
        entryPoint.getSoloFwUpdateStateUseCase()
    }

    private val setSoloHybridPollingStatusUseCase: SetSoloHybridPollingStatusUseCase by lazy {
        entryPoint.setSoloHybridPollingStatusUseCase()
    }

    private val isSoloFwHybridFeatureEnabledUseCase: IsSoloFwHybridFeatureEnabledUseCase by lazy {
        entryPoint.isSoloFwHybridFeatureEnabledUseCase()
    }

    private val soloHybridPollingScheduler: SoloHybridPollingScheduler by lazy {
        entryPoint.getSoloHybridPollingScheduler()
    }

    @EarlyEntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        fun getSoloFwUpdateStateUseCase(): GetSoloFwUpdateStateUseCase

        fun setSoloHybridPollingStatusUseCase(): SetSoloHybridPollingStatusUseCase

        fun isSoloFwHybridFeatureEnabledUseCase(): IsSoloFwHybridFeatureEnabledUseCase

        fun getSoloHybridPollingScheduler(): SoloHybridPollingScheduler
    }

    private fun stopPollingForIdleState(status: SwuEndpointInfo?) {
        if (status == SwuEndpointInfo.IDLE) {
            // Idle status: stopping the poller here.
            Log.d("stopPollingForIdleState() called with: status = $status")
            soloHybridPollingScheduler.stopPolling(applicationContext)
        }
    }

    override suspend fun doWork(): Result {
        Log.d("doWork() called")

        val isFeatureToggleEnabled = isSoloFwHybridFeatureEnabledUseCase()

        // Storing false here keeps a true value from an earlier run from lingering while the
        // feature is off; the periodic job itself is not cancelled.
        if (!isFeatureToggleEnabled) {
            Log.i("Solo Hybrid feature not enabled, exiting")
            setSoloHybridPollingStatusUseCase(false)
            return Result.success()
        }
        val result = getSoloFwUpdateStateUseCase.invoke()
        // When no state comes back, this is null, which stores false below and skips the IDLE
        // stop, so polling continues.
        val status = result.getOrNull()

        Log.d("status = $status")

        val isReadyToInstall = status?.endpointInfo == SwuEndpointInfo.READY_TO_INSTALL
        setSoloHybridPollingStatusUseCase(isReadyToInstall)
        // Runs after storing, so an IDLE state first records false and then cancels the job, while
        // READY_TO_INSTALL records true and keeps polling.
        stopPollingForIdleState(status?.endpointInfo)

        return Result.success()
    }
}
