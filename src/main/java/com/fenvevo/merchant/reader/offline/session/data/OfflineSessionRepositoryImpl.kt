/*
 * Keeps the session start time under one offline-store key, where -1 means no session, and turns
 * that key's changes into a Flow.
 */
package com.fenvevo.merchant.reader.offline.session.data

import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

class OfflineSessionRepositoryImpl @Inject constructor(
    private val localDataStore: OfflineLocalDataStoreContract,
) : OfflineSessionRepository {
    /**
     * Because -1 is the sentinel, a start time of -1 reads back as no session.
     */
    override fun getSessionStartTime(): Long? =
        localDataStore.getLong(SESSION_START_TIME, NO_SESSION).takeIf { it != NO_SESSION }

    override fun startSession(startTime: Long) = localDataStore.putLong(SESSION_START_TIME, startTime)

    override fun stopSession() = localDataStore.remove(SESSION_START_TIME)

    override fun observeSessionChanges() = callbackFlow {
        // The trailing Unit gives the lambda a Unit result; the same instance is registered and
        // unregistered, so awaitClose removes exactly this listener when collection stops.
        val listener = { trySend(Unit); Unit }
        trySend(Unit)
        localDataStore.registerOnKeyChanged(SESSION_START_TIME, listener)
        awaitClose { localDataStore.unregisterOnKeyChanged(SESSION_START_TIME, listener) }
    }

    private companion object {
        const val SESSION_START_TIME = "offline_session_start_time"
        const val NO_SESSION = -1L
    }
}
