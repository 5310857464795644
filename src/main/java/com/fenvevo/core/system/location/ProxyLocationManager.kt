/*
 * Chooses a location backend on first use and forwards every LocationManager call to it. The first
 * call to any override initializes delegate. It uses the Google fused provider and settings
 * clients when the Play services class loads and availability reports SUCCESS, and otherwise an
 * AndroidLocationManager on the platform location service. The choice is made once per instance
 * and is not revisited if Play services availability changes later. ConfigProvider and
 * LocationServicesHealthTracker are injected lazily, so only the branch taken resolves its
 * dependency.
 */
package com.fenvevo.core.system.location

import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.core.system.location.LocationManager.LocationAvailableListener
import com.fenvevo.core.system.location.LocationManager.LocationStatusListener
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ProxyLocationManager @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val configProvider: Lazy<ConfigProvider>,
    private val locationServicesHealthTracker: Lazy<LocationServicesHealthTracker>,
) : LocationManager {

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first calls still create a single
     * delegate.
     */
    private val delegate: LocationManager by lazy(::createLocationManager)

    private fun createLocationManager(): LocationManager {
        val androidLocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        return if (isGoogleServicesLocationAvailable()) {
            Log.d("google location API available")
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
            val settingsClient = LocationServices.getSettingsClient(context)
            GoogleLocationServicesManager(
                settingsClient,
                fusedLocationProviderClient,
                androidLocationManager,
                locationServicesHealthTracker.get()
            )
        } else {
            Log.d("google location API not available, falling back to Android location api")
            // Only this fallback branch resolves ConfigProvider.
            AndroidLocationManager(androidLocationManager, configProvider.get())
        }
    }

    private fun isGoogleServicesLocationAvailable(): Boolean {
        val hasGoogleLocationServicesAPI = LocationHelper.hasGoogleLocationServicesAPI()
        // Checking the class first avoids touching GoogleApiAvailability when the Play services
        // library is absent, where it would fail to load at runtime.
        if (!hasGoogleLocationServicesAPI) return false

        // Any status other than SUCCESS, such as missing, disabled or outdated Play services,
        // selects the platform fallback.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        return status == ConnectionResult.SUCCESS
    }

    override fun areLocationServicesEnabled(listener: LocationStatusListener?, activity: Activity?) {
        delegate.areLocationServicesEnabled(listener, activity)
    }

    override fun endLocationScanning() {
        delegate.endLocationScanning()
    }

    override fun getLastKnownLocation(locationAvailableListener: LocationAvailableListener) {
        delegate.getLastKnownLocation(locationAvailableListener)
    }

    override fun getLatestLocation(): Location? {
        return delegate.getLatestLocation()
    }

    override fun hasRecentLocation(): Boolean {
        return delegate.hasRecentLocation()
    }

    override fun requestLocationUpdates() {
        delegate.requestLocationUpdates()
    }

    override fun startLocationScanning(isMandatory: Boolean) {
        delegate.startLocationScanning(isMandatory)
    }
}
