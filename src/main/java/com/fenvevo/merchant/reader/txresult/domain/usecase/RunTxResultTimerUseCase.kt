/*
 * Turns the repository timeout into a cold countdown flow that ticks once per second. Each
 * collection reads the timeout again. A null timeout emits one null and completes.
 */
package com.fenvevo.merchant.reader.txresult.domain.usecase

import com.fenvevo.merchant.reader.txresult.domain.repository.TxResultTimerRepository
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class RunTxResultTimerUseCase @Inject constructor(
    private val repository: TxResultTimerRepository,
) {
    operator fun invoke(): Flow<Int?> = flow {
        val timeout = repository.getTxResultScreenTimeoutSeconds()

        if (timeout == null) {
            emit(null)
            return@flow
        }

        var timeoutRemaining = timeout
        // For a timeout of 3, the flow emits 3, 2, 1 and then 0, one second apart. For zero or a
        // negative value it emits only 0.
        while (timeoutRemaining > 0) {
            emit(timeoutRemaining)
            delay(TICK_INTERVAL * 1_000L)
            timeoutRemaining--
        }
        emit(0)
    }

    companion object {
        // Emit a timer value every second.
        private const val TICK_INTERVAL = 1
    }
}
