package com.pelmemex.shopalerts.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper that manages location configuration and fetching.
 * It encapsulates Google Play Services Location Client and Android Location Manager.
 *
 */
public class LocationWrapper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener, android.location.LocationListener {

    /**
     * The tag used for logging.
     */
    public static final String TAG = "LocationWrapper";

    /**
     * The location client.
     */
    private LocationClient locationClient;

    /**
     * The location manager.
     */
    private LocationManager locationManager;

    /**
     * List of registered requests.
     */
    private List<LocationWrapperRequest> locationRequests;

    /**
     * Handler used for post delayed calls.
     */
    private Handler handler;

    /**
     * Set to true if location client is listening to location changes.
     */
    private boolean locationClientListenerRegistered = false;

    /**
     * Set to true if location manager is listening to location changes.
     */
    private boolean locationManagerListenerRegistered = false;

    /**
     * Initialize new location wrapper.
     * Pass the application context to listen to global location changes.
     *
     * @param context the application context
     */
    public LocationWrapper(Context context) {
        super();

        locationClient = new LocationClient(context, this, this);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationRequests = new ArrayList<LocationWrapperRequest>();
        handler = new Handler();
    }

    /**
     * Get latest location as soon as it meets the provided parameters.
     * The method starts listening to location changes and checks the last known location
     * as well as newly received locations.
     * It calls the passed listener right when it finds location that match the same specs,
     * or with the last known location when the timeout is reached.
     *
     * @param timeout    seconds to wait before timeout
     * @param accuracy   accuracy in meters
     * @param recency    age of location in seconds
     * @param listener   listener method to call when location is found
     */
    public void getLocation(double timeout, double accuracy, double recency, final LocationWrapperListener listener) {
        // Create new request based on parameters.
        final LocationWrapperRequest request = new LocationWrapperRequest();
        // accuracy is a maximum in metres and recency a maximum age in seconds; both are checked
        // in acceptsLocation.
        request.accuracy = accuracy;
        request.recency = recency;
        request.listener = listener;
        request.cancelRunnable = new Runnable() {
            @Override
            public void run() {
                // Removes only this request; other pending requests keep the listeners running.
                locationRequests.remove(request);
                // If the locations lists is empty, stop location client
                if (locationRequests.size() == 0) {
                    stop();
                }

                // Return last known location.
                listener.onLocationReceived(getLastLocation());
            }
        };
        locationRequests.add(request);

        // Set timeout to automatically call the listener when reached.
        handler.postDelayed(request.cancelRunnable, (long)(timeout * 1000));

        // Start location client
        if (locationClient.isConnected()) {
            // Reuses the connect path so the last known location is checked and updates are
            // started for the new request.
            onConnected(null);
        } else {
            locationClient.connect();
        }
    }

    /**
     * Gets last know location.
     *
     * @return last know location
     */
    public Location getLastLocation() {
        try {
            // Try first to see if Google Play Services last location is available.
            if (locationClient.isConnected() && locationClient.getLastLocation() != null) {
                return locationClient.getLastLocation();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Location Client in illegal state");
        }

        // Test last known GPS and network locations
        Location lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLastLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastLocation == null) {
            lastLocation = networkLastLocation;
        } else if (networkLastLocation != null && lastLocation.getTime() < networkLastLocation.getTime()) {
            lastLocation = networkLastLocation;
        }

        return lastLocation;
    }

    private class LocationWrapperRequest {
        // Max accuracy in meters.
        public double accuracy;
        // Max recency in seconds.
        public double recency;
        // Listener called after location is found.
        public LocationWrapperListener listener;
        // Runnable called if time limit was exceeded.
        public Runnable cancelRunnable;

        /**
         * Return true if location is acceptable for this request.
         * Based on the criteria accuracy and recency.
         *
         * @param location the location to check
         * @return true if the location is accurate and recent enough
         */
        public boolean acceptsLocation(Location location) {
            return (location != null
                    && location.getAccuracy() <= accuracy
                    && System.currentTimeMillis() - location.getTime() < recency * 1000);
        }
    }

    // GooglePlayServicesClient Callbacks and Listeners

    public void onConnected(Bundle dataBundle) {
        // Get last known location.
        handleLocationReceived(getLastLocation());

        // Start listening to location updates if requests are still pending.
        // Use balanced power accuracy priority.
        if (locationRequests.size() > 0) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Set before the call so stop() attempts removal even if requesting throws.
            locationClientListenerRegistered = true;
            try {
                locationClient.requestLocationUpdates(locationRequest, this);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Location Client in illegal state");
                // Falls back to the Android LocationManager providers as if Play Services had
                // failed.
                onConnectionFailed(null);
            }
        }
    }

    public void onDisconnected() {

    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Could not connect to Google Play Services");
        String locationProvider = null;

        // Try GPS in case high accuracy is needed.
        if (getMinRequestedAccuracy() <= 50 && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        // Try network if GPS is not available or not needed.
        } else if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        // Try passive as a last resort.
        } else if (this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationProvider = LocationManager.PASSIVE_PROVIDER;
        }

        // Start listening to location updates.
        if (locationProvider != null) {
            locationManagerListenerRegistered = true;
            // Zero minimum time and distance, so every provider fix is delivered until stop().
            this.locationManager.requestLocationUpdates(locationProvider, 0, 0, this);
        } else {
            // If no provider is enabled, pass null location.
            handleLocationReceived(null);
        }
    }

    /**
     * Handle received location and find a corresponding request using its criteria.
     *
     * @param location The received location.
     */
    public void handleLocationReceived(Location location) {
        // Walks a copy, so a listener may request a new location from its callback.
        Iterator<LocationWrapperRequest> iterator = new ArrayList<LocationWrapperRequest>(locationRequests).iterator();
        while (iterator.hasNext()) {
            LocationWrapperRequest request = iterator.next();
            // Remove request (unless a nested call already served it), cancel runnable and call the listener.
            if (request.acceptsLocation(location) && locationRequests.remove(request)) {
                handler.removeCallbacks(request.cancelRunnable);
                request.listener.onLocationReceived(location);
            }
        }

        // If the locations lists is empty, stop location client
        if (locationRequests.size() == 0) {
            stop();
        }
    }

    /**
     * Stop location clients listeners.
     */
    public void stop() {
        // Each flag is cleared before removal so a repeated stop() does nothing.
        if (locationClientListenerRegistered) {
            locationClientListenerRegistered = false;
            try {
                locationClient.removeLocationUpdates(this);
            } catch (IllegalStateException e) {
                // Ignore.
            }
        }
        if (locationManagerListenerRegistered) {
            locationManagerListenerRegistered = false;
            try {
                locationManager.removeUpdates(this);
            } catch (IllegalStateException e) {
                // Ignore.
            }
        }
    }

    public void onLocationChanged(Location location) {
        handleLocationReceived(location);

        // If the locations lists is empty, stop location client
        if (locationRequests.size() == 0) {
            stop();
        }
    }

    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled: " + provider);
    }

    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled: " + provider);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, String.format("onStatusChanged: provider=%s, status=%d", provider, status));
    }

    /**
     * Returns Double.MAX_VALUE when there are no requests.
     */
    private double getMinRequestedAccuracy() {
        double min = Double.MAX_VALUE;
        for (LocationWrapperRequest request : locationRequests) {
            min = Math.min(min, request.accuracy);
        }
        return min;
    }

    public interface LocationWrapperListener {
        public void onLocationReceived(Location location);
    }
}
