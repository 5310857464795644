package com.fenvevo.merchant.reader.offline.session.domain.contracts

import kotlinx.coroutines.flow.Flow

/** When the current offline session started (epoch ms), or null with no session. */
interface OfflineSessionRepository {
    fun getSessionStartTime(): Long?
    fun startSession(startTime: Long)
    fun stopSession()
    /** Emits at once and whenever a session starts or stops. */
    fun observeSessionChanges(): Flow<Unit>
}
