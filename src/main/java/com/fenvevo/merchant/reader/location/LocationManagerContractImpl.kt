/*
 * Adapts the core location manager to the offline location contract by copying the latest
 * location's latitude and longitude into contract coordinates.
 */
package com.fenvevo.merchant.reader.location

import com.fenvevo.contract.offline.location.LocationManagerContract
import com.fenvevo.core.system.location.LocationManager
import javax.inject.Inject

class LocationManagerContractImpl @Inject constructor(
    private val locationManager: LocationManager,
) : LocationManagerContract {
    override fun getLatestLocationCoordinates(): LocationManagerContract.LocationCoordinates {
        // When no location is known, both coordinates come back null instead of failing.
        val location = locationManager.getLatestLocation()
        return LocationManagerContract.LocationCoordinates(
            latitude = location?.latitude,
            longitude = location?.longitude
        )
    }
}
