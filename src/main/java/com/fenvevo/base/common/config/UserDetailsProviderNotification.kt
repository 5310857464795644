package com.fenvevo.base.common.config

import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import kotlinx.coroutines.flow.Flow

/**
 * Collectors receive the whole provider again after each change.
 */
interface UserDetailsProviderNotification {
    /**
     * Emits the user details provider whenever it changes.
     */
    fun getChangeFlow(): Flow<UserDetailsProvider>
}
