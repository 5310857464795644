/*
 * Tracks the device's best known location through the platform LocationManager. Candidate fixes
 * come from every provider's cached last-known location, read at construction and on each read,
 * and from update callbacks. isBetterLocation decides whether a candidate replaces
 * mLatestLocation. startLocationScanning and requestLocationUpdates register this object with each
 * enabled provider, and an atomic flag keeps a second call from registering again. Updates stop
 * after more callbacks than there are enabled providers, or when endLocationScanning posts a
 * delayed MSG_ID_STOP message to the handler.
 */
package com.fenvevo.core.system.location;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import com.fenvevo.android.logging.Log;
import com.fenvevo.core.system.config.ConfigProvider;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class AndroidLocationManager implements LocationManager, LocationListenerCompat {

	//Default: 2 minutes
	final static long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000;
	/**
	 * Public request code that GoogleLocationServicesManager also passes when it starts a settings
	 * resolution dialog.
	 */
	public static final int LOCATION_RESOLUTION_REQUEST_CODE = 10;
	protected static final int MSG_ID_STOP = 0;
	/**
	 * Milliseconds (3 s) before the stop message is delivered. A requestLocationUpdates call
	 * within this window removes the pending message.
	 */
	private static final long END_SCANNING_GRACE_PERIOD = 3000;
	/**
	 * Best fix seen so far. It stays null until some provider reports a location.
	 */
	private Location mLatestLocation;
	private android.location.LocationManager mLocationManager;
	/**
	 * True while updates are registered. requestLocationUpdates sets it and stopLocationUpdates
	 * clears it.
	 */
	private final AtomicBoolean mLocationScanningEnabled;
	private ConfigProvider mConfigProvider;
	/**
	 * Number of onLocationChanged calls since the last start. It is compared against the enabled
	 * provider count.
	 */
	private int mLocationUpdateCount;
	private final AndroidLocationManagerHandler mHandler;

	@Inject
	public AndroidLocationManager(android.location.LocationManager locationManager, ConfigProvider configProvider) {
		this.mLocationManager = locationManager;
		this.mConfigProvider = configProvider;
		mLocationScanningEnabled = new AtomicBoolean();

		// Seeds mLatestLocation from the cached fixes before the handler exists, so the startup
		// log can show it.
		fetchBestLastKnownLocation();
		Log.d(String.format("Starting up with initial location: %s", mLatestLocation));
		mHandler = new AndroidLocationManagerHandler(this);
	}

	/**
	 * Checks every provider, not only the enabled ones, and skips null caches. It returns
	 * mLatestLocation, which keeps its earlier value when no cached fix beats it and stays null
	 * when nothing has ever been seen.
	 */
	private Location fetchBestLastKnownLocation() {
		List<String> allProviders = SystemLocationServicesUtils.getAllProviders(mLocationManager);
		for (String provider : allProviders) {
			Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null && isBetterLocation(lastKnownLocation, mLatestLocation)) {
				mLatestLocation = lastKnownLocation;
			}
		}
		return mLatestLocation;
	}

	/**
	 * A candidate more than two minutes newer always wins and one more than two minutes older
	 * always loses. Otherwise it wins if it is more accurate, if it is newer and no less accurate,
	 * or if it is newer, from the same provider, and less accurate by at most 200. Example: a
	 * candidate 30 s newer with accuracy 50 against 40 gives a delta of 10, so it wins only if the
	 * provider matches.
	 */
	private static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > LOCATION_SCAN_INTERVAL;
		boolean isSignificantlyOlder = timeDelta < -LOCATION_SCAN_INTERVAL;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// The int cast truncates toward zero, so a gap under 1 counts as equal. For example, 10.6
		// minus 10.0 gives 0, which is neither more nor less accurate.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = currentBestLocation.getProvider().equals(location.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}


	@Override
	public void areLocationServicesEnabled(LocationStatusListener locationStatusListener, final Activity activity) {
		// If either ConfigProvider flag is set, it reports enabled with the second flag false and
		// does no check. Otherwise it reports enabled when at least one provider is enabled, with
		// the second flag true.
		if (!mConfigProvider.isRegisterApp() && !mConfigProvider.isAdyenApp()) {
			List<String> enabledProviders = SystemLocationServicesUtils.getEnabledProviders(mLocationManager);
			locationStatusListener.onStatus(!enabledProviders.isEmpty(), true);
		} else {
			locationStatusListener.onStatus(true, false);
		}
	}

	@Override
	public void endLocationScanning() {
		// Only posts the stop. The actual removal happens when the handler processes MSG_ID_STOP
		// after the grace period.
		mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
	}

	/* go to  the system cache to retrieve the last known location  */
	@Override
	public void getLastKnownLocation(final LocationManager.LocationAvailableListener locationListener) {
		// Works synchronously from the caches. onLocationSuccess can receive null if no provider
		// has ever had a fix.
		Location bestAvailableLocation = fetchBestLastKnownLocation();
		locationListener.onLocationSuccess(bestAvailableLocation);
	}

	@Override
	public Location getLatestLocation() {
		return fetchBestLastKnownLocation();
	}

	@Override
	public boolean hasRecentLocation() {
		// Only the stored field is checked, with no refresh from the caches. For example, a fix
		// taken 90 s ago is recent, and one taken 121 s ago is not.
		Log.v("hasRecentLocation() called");
		// A fix counts as recent only if it is no older than the scan interval.
		return mLatestLocation != null
				&& System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.v(String.format("Location changed! %s", location));
		if (isBetterLocation(location, mLatestLocation)) {
			Log.v("-- and it's better than the previous one");
			mLatestLocation = location;
		}
		// Every callback is counted, including ones that did not replace the stored fix.
		mLocationUpdateCount++;

		List<String> enabledProviders = SystemLocationServicesUtils.getEnabledProviders(mLocationManager);
		// The enabled list is read again on every callback. With two enabled providers, the third
		// callback stops updates.
		if (mLocationUpdateCount > enabledProviders.size()) {
			Log.d("Stopping location updates, as we have been listening for long enough");
			stopLocationUpdates();
		}
	}

	@Override
	public void requestLocationUpdates() {
		Log.v("requestLocationUpdates() called");
		// Cancels a stop still pending from endLocationScanning, so a restart inside the grace
		// period is not undone.
		mHandler.removeMessages(MSG_ID_STOP);
		// getAndSet returns the previous value, so a scan already running returns here without
		// registering again.
		if (mLocationScanningEnabled.getAndSet(true)) {
			return;
		} else {
			// The flag was just set to true, so this throws only if another thread cleared it in
			// between.
			if (!mLocationScanningEnabled.get()) {
				throw new IllegalStateException("Location scanning was not started");
			}
		}
		Log.d("Starting location updates...");
		// Resets the count for the new scan so that the stop threshold in onLocationChanged starts
		// fresh.
		mLocationUpdateCount = 0;
		List<String> enabledProviders = SystemLocationServicesUtils.getEnabledProviders(mLocationManager);
		for (String provider : enabledProviders) {
			Log.v("> provider: " + provider);
			// Uses a minimum time of two minutes and a minimum distance of 0, with this object as
			// the listener for each enabled provider.
			mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0, this);
		}
	}

	@Override
	public void startLocationScanning(boolean isMandatory) {
		Log.v("startLocationScanning() called with: isMandatory = [" + isMandatory + "]");
		// A mandatory scan always requests updates. An optional scan is skipped while
		// hasRecentLocation is true.
		if (isMandatory) {
			requestLocationUpdates();
		} else {
			if (hasRecentLocation()) {
				Log.d("No need to update location");
				return;
			}
			requestLocationUpdates();
		}
	}


	public void stopLocationUpdates() {
		Log.d("Stopping location updates...");
		// Removes this listener from all providers at once. The flag is cleared afterwards so the
		// next requestLocationUpdates registers again.
		mLocationManager.removeUpdates(this);
		mLocationScanningEnabled.set(false);
	}

	/**
	 * Provider changes need no handling here because the enabled list is re-read whenever it is
	 * used.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		//Do nothing
	}

	@Override
	public void onProviderEnabled(String provider) {
		//Do nothing
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		//Do nothing
	}
}
