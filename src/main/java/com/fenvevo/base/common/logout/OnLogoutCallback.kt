/*
 * Suspending logout hooks, one run before and one after token clearing.
 */
package com.fenvevo.base.common.logout

interface OnLogoutCallback {
    suspend fun onAfterTokenCleared()

    suspend fun onBeforeTokenCleared()
}
