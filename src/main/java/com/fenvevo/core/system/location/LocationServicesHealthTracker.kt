package com.fenvevo.core.system.location

/**
 * Reports the health of the location services checks.
 */
interface LocationServicesHealthTracker {
    fun reportCheckingLocationServices()
}
