package com.fenvevo.identity.auth.api.contracts

/** Told when the session's token can no longer be refreshed. */
interface InvalidTokenContract {
    fun onInvalidToken()
}
