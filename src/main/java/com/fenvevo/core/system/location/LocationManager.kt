/*
 * Declares the location operations callers use: checking whether location services are on,
 * starting and ending a scan, requesting updates, and reading a last known or latest fix. Results
 * that arrive later come back through the two nested listener interfaces.
 */
package com.fenvevo.core.system.location

import android.app.Activity
import android.location.Location

/**
 * The device's location: Google's fused provider or Android's, chosen by [ProxyLocationManager].
 */
interface LocationManager {
    fun areLocationServicesEnabled(listener: LocationStatusListener?, activity: Activity?)
    fun endLocationScanning()
    fun getLastKnownLocation(locationAvailableListener: LocationAvailableListener)
    fun getLatestLocation(): Location?
    fun hasRecentLocation(): Boolean
    fun requestLocationUpdates()
    fun startLocationScanning(isMandatory: Boolean)

    interface LocationAvailableListener {
        fun onLocationSuccess(location: Location?)
        fun onLocationFailure(message: String?)
    }

    interface LocationStatusListener {
        fun onStatus(isEnabled: Boolean, shouldRequestSystemPermission: Boolean)
    }
}
