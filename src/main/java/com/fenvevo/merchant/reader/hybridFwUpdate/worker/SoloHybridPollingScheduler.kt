/*
 * Schedules and cancels the periodic background job that runs
 * SoloHybridUpdateProgressPollingWorker. Both methods address the job by one unique name, so a
 * stop reaches whatever a start enqueued, and repeated starts update the single existing job
 * instead of stacking copies.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.worker

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.fenvevo.android.logging.Log
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class SoloHybridPollingScheduler @Inject constructor() {

    companion object {
        const val SOLO_HYBRID_UPDATE_WORK_NAME = "solo_hybrid_update_work"

        /**
         * Fifteen minutes is WorkManager's minimum periodic interval, so checks run as often as
         * the platform allows.
         */
        private const val POLLING_INTERVAL_IN_MINUTES = 15L
    }

    fun startPolling(context: Context) {
        Log.d("startPolling() called")
        val request: PeriodicWorkRequest = PeriodicWorkRequest.Builder(
            SoloHybridUpdateProgressPollingWorker::class.java,
            POLLING_INTERVAL_IN_MINUTES,
            TimeUnit.MINUTES
        )
            .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            SOLO_HYBRID_UPDATE_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    fun stopPolling(context: Context) {
        Log.d("stopPolling() called")
        WorkManager.getInstance(context)
            .cancelUniqueWork(SOLO_HYBRID_UPDATE_WORK_NAME)
    }
}
