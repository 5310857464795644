package com.fenvevo.contract.offline.location

interface LocationManagerContract {
    /**
     * Provides the latest known coordinates.
     * The coordinates might be from the last shown place on the map.
     * In case of airplane mode, latest known location from previous sessions should be used.
     *
     * @return LocationCoordinates object containing the latitude and longitude values.
     */
    fun getLatestLocationCoordinates(): LocationCoordinates

    /**
     * Either coordinate may be null even though a LocationCoordinates object is always returned.
     */
    data class LocationCoordinates(
        val latitude: Double?,
        val longitude: Double?
    )
}
