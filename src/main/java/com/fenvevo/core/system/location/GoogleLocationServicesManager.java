/*
 * Location source built on the Google Play services fused location provider.
 * areLocationServicesEnabled checks settings through SettingsClient and, when the failure is
 * resolvable and an activity is given, launches the resolution dialog. requestLocationUpdates
 * registers a balanced-power, two-minute request. The callback stores the first result in
 * mLatestLocation and then unregisters. mIsUpdating makes repeated start and stop calls do
 * nothing. getLastKnownLocation asks for a fresh high-accuracy fix asynchronously.
 * getLatestLocation returns the stored fix or, if none is stored, tries the fused provider's
 * cached one.
 */
package com.fenvevo.core.system.location;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.fenvevo.android.logging.Log;

import javax.inject.Inject;

public class GoogleLocationServicesManager implements LocationManager {

	//Default: 2 minutes
	private final static long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000;
	private SettingsClient mSettingsClient;
	private FusedLocationProviderClient mFusedLocationProviderClient;
	private android.location.LocationManager mSystemLocationManager;
	private Location mLatestLocation;
	private LocationCallback mLocationCallback;
	/**
	 * True from requestLocationUpdates until the first result or endLocationScanning. It is a
	 * plain boolean with no synchronization.
	 */
	private boolean mIsUpdating;
	/**
	 * Set when a resolution dialog is launched. On Android 10 the next failed check can then
	 * accept enabled system providers instead of showing the dialog again.
	 */
	private boolean mHasTriedResolvingLocationServicesFailure;
	private LocationServicesHealthTracker mLocationServicesHealthTracker;

	@Inject
	public GoogleLocationServicesManager(
		SettingsClient client,
		FusedLocationProviderClient locationProviderClient,
		android.location.LocationManager systemLocationManager,
		LocationServicesHealthTracker locationServicesHealthTracker
	) {
		mSettingsClient = client;
		mFusedLocationProviderClient = locationProviderClient;
		mSystemLocationManager = systemLocationManager;
		mLocationServicesHealthTracker = locationServicesHealthTracker;
		// The callback must exist before any request or removal uses it. The same instance is used
		// for both.
		setLocationCallback();
	}

	private LocationRequest buildRequest() {
		LocationRequest request = new LocationRequest();
		request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		request.setInterval(LOCATION_SCAN_INTERVAL);
		return request;
	}

	private void setLocationCallback() {
		mLocationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// Keeps the last location of the batch and stops after the first non-null result,
				// so each request yields at most one stored fix.
				if (locationResult != null) {
					mLatestLocation = locationResult.getLastLocation();
					Log.v("onLocationResult() = " + mLatestLocation);
					stopLocationUpdates();
				}
			}
		};
	}

	private void stopLocationUpdates() {
		// The guard skips removing a callback that is not registered and makes repeated calls
		// harmless.
		if (mIsUpdating) {
			Log.v("stopLocationUpdates()");
			mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
			mIsUpdating = false;
		}
	}

	/**
	 * Never waits on the tasks. The availability and last-location results are used only if they
	 * are already finished when checked. Otherwise the previous mLatestLocation, possibly null, is
	 * returned unchanged.
	 */
	private Location updateLatestLocation() {
		Task<LocationAvailability> availability = mFusedLocationProviderClient.getLocationAvailability();
		if (availability.isComplete() && availability.getResult().isLocationAvailable()) {
			Task<Location> location = mFusedLocationProviderClient.getLastLocation();
			if (location.isSuccessful()) {
				mLatestLocation = location.getResult();
			}
		}
		return mLatestLocation;
	}

	@Override
	public void areLocationServicesEnabled(final LocationStatusListener locationStatusListener, final Activity activity) {
		Log.d("Checking if Google location services are enabled");
		// The health tracker is notified before every settings check, whatever the outcome.
		mLocationServicesHealthTracker.reportCheckingLocationServices();
		LocationRequest locationRequest = buildRequest();
		LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
			.addLocationRequest(locationRequest).build();

		Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(locationSettingsRequest);
		Log.d("Preparing location settings task");
		task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				Log.d("Google location settings returned successfully");
				boolean shouldRequestSystemPermission = false; // On areLocationServicesEnabled we are not asking for system location permissions
				// The first flag is whether the settings states report location as usable.
				locationStatusListener.onStatus(locationSettingsResponse.getLocationSettingsStates().isLocationUsable(), shouldRequestSystemPermission);
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				Log.v("onFailure() " + exception.getMessage());
				// This branch runs only when an activity was supplied and the failure is
				// resolvable. Any other failure goes to the else branch, which reports not usable
				// with the second flag true.
				if (!(activity == null || !(exception instanceof ResolvableApiException))) {
					/*
					 * On Android 10, when a resolution was already attempted and the system location
					 * providers are enabled, continue regardless of the Google services failure.
					 */
					if (mHasTriedResolvingLocationServicesFailure && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && !SystemLocationServicesUtils.getEnabledProviders(mSystemLocationManager).isEmpty()) {
						Log.d("Location permissions are granted and services are enabled. Continuing regardless Google Location Services failures");
						// Clearing the flag means the next failure shows the resolution dialog
						// again instead of taking this shortcut.
						mHasTriedResolvingLocationServicesFailure = false;
						locationStatusListener.onStatus(true, false);
					} else {
						boolean showCustomDialog = false;
						try {
							Log.v("show dialog");
							// Set before launching, so the next failed check knows a resolution
							// was already attempted.
							mHasTriedResolvingLocationServicesFailure = true;
							ResolvableApiException resolvable = (ResolvableApiException) exception;
							// The dialog's result goes to the activity with this request code and
							// is not observed here.
							resolvable.startResolutionForResult(activity, AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
						} catch (IntentSender.SendIntentException e) {
							Log.e("Could not show dialog " + e.getMessage());
							showCustomDialog = true;
						} finally {
							// Runs whether or not the dialog started, so the listener always hears
							// not usable. The second flag is true only when starting the dialog
							// threw SendIntentException.
							locationStatusListener.onStatus(false, showCustomDialog);
						}
					}
				} else {
					Log.v("Show custom dialog");
					locationStatusListener.onStatus(false, true);
				}
			}
		});
	}


	@Override
	public void endLocationScanning() {
		Log.v("endLocationScanning()");
		stopLocationUpdates();
	}

	@Override
	public void getLastKnownLocation(final LocationAvailableListener locationListener) {
		// The token never reports cancellation, and onCanceledRequested registers no listener, so
		// the request cannot be cancelled.
		CancellationToken cancellationToken = new CancellationToken() {
			@Override
			public CancellationToken onCanceledRequested(OnTokenCanceledListener onTokenCanceledListener) {
				return new CancellationTokenSource().getToken();
			}

			@Override
			public boolean isCancellationRequested() {
				return false;
			}
		};

		// The result is passed straight to the listener and is not stored in mLatestLocation. A
		// failure forwards only the exception message.
		mFusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationToken)
			.addOnSuccessListener(locationListener::onLocationSuccess)
			.addOnFailureListener((e) -> locationListener.onLocationFailure(e.getMessage()));
	}

	@Override
	public Location getLatestLocation() {
		Log.v("getLatestLocation() called with mLatestLocation = " + mLatestLocation);
		// A stored fix is returned however old it is. The fused provider is queried only when
		// nothing is stored.
		return mLatestLocation == null ? updateLatestLocation() : mLatestLocation;
	}

	/**
	 * Returns the same callback instance that this manager registers and removes.
	 */
	public LocationCallback getLocationCallback() {
		return mLocationCallback;
	}

	@Override
	public boolean hasRecentLocation() {
		// Only the stored field is checked, so this stays false until the callback or
		// getLatestLocation fills it. For example, a fix from 100 s ago is recent and one from 150
		// s ago is not.
		Log.v("hasRecentLocation() called");
		// A fix counts as recent only if it is no older than the scan interval.
		return mLatestLocation != null
				&& System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
	}

	@Override
	public void requestLocationUpdates() {

		// Determine whether a location update request is already in progress.
		if (mIsUpdating) {
			Log.v("Already receiving location updates");
			return;
		}
		Log.v("requestLocationUpdates()");
		// The flag is set before the request is issued, so a second call made before the first
		// result returns early.
		mIsUpdating = true;
		// Same two-minute balanced request used for the settings check. It is registered with a
		// null Looper, so the fused client delivers callbacks on the calling thread's looper.
		LocationRequest locationRequest = buildRequest();
		//noinspection MissingPermission
		mFusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
	}

	@Override
	public void startLocationScanning(boolean isMandatory) {
		Log.v("startLocationScanning() called with: isMandatory = [" + isMandatory + "]");
		// Mandatory scans always request updates. Optional ones are skipped while a recent location
		// is held.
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
}
