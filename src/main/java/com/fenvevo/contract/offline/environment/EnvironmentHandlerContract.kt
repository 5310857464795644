package com.fenvevo.contract.offline.environment

/**
 * Exposes only a read; nothing here changes the saved environment.
 */
interface EnvironmentHandlerContract {

    /**
     * Obtain the gateway environment the user is currently logged into
     * to avoid destructive operation the caller code has to manually handle the check
     * The value is the same as the gateway environment provided by backend from the environment
     */
    fun getSavedEnvironment(): String


}
