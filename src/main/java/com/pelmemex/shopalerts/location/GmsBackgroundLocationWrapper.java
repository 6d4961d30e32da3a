/*
 * Starts and stops low-power background location updates that are delivered as broadcasts to
 * GmsBackgroundLocationReceiver. Both operations queue their work on a GmsLocationClientWrapper,
 * which runs it once the Play Services client connects or reports failure through onFailed. Here
 * onFailed only logs, so callers are not told of a failure. The broadcast PendingIntent is rebuilt
 * on each call with the same target and request code, so stop removes the registration that start
 * made.
 */
package com.pelmemex.shopalerts.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmemex.shopalerts.core.MainApplication;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

public class GmsBackgroundLocationWrapper {

    /*
     * This Wrapper enables monitoring for significant location changes even when the user's app is not in
     * foreground. Updates are delivered to a broadcast receiver which wakes the device up.
     * PLEASE USE THIS ONLY IN CASES WHERE WAKING THE DEVICE UP IS ABSOLUTELY NECESSARY.
     *
     * This wrapper defines the interval to be 1 hour, and smallest displacement to be 3 kms.
     */

    private static final String TAG = "GmsBackgroundLocationWrapper";
    /**
     * Extra holding the wall-clock time the PendingIntent was built; the receiver reads it to skip
     * updates within 30 seconds of that time.
     */
    public static final String BACKGROUND_LOCATION_ENABLED_TIME = "background_location_enabled_time";

    /**
     * Each instance of this wrapper creates and owns its own client connection.
     */
    private GmsLocationClientWrapper locationWrapper;

    public GmsBackgroundLocationWrapper(Context context) {
        locationWrapper = new GmsLocationClientWrapper(context);
    }

    public void startMonitoringSignificantLocationChanges() {
        locationWrapper.onConnected(new GmsLocationClientWrapper.ConnectedListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "Failed to connect to GMS");
            }

            @Override
            public void onConnected(LocationClient client) {
                Log.d(TAG, "Started Monitoring Location");
                LocationRequest request = new LocationRequest();
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                // Updates are requested about every 3,600,000 ms (1 hour) but may arrive as often
                // as every 300,000 ms (5 minutes), and only after a move of at least 3000 m.
                request.setInterval(60 * 60 * 1000);
                request.setFastestInterval(5 * 60 * 1000);
                request.setSmallestDisplacement(3000);
                try {
                    client.requestLocationUpdates(request, getPendingIntent());
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Location Client in illegal state");
                    onFailed();
                }

            }
        });
    }

    public void stopMonitoringSignificantLocationChanges() {
        locationWrapper.onConnected(new GmsLocationClientWrapper.ConnectedListener() {
            @Override
            public void onFailed() {
                Log.d(TAG, "Failed to connect to GMS");
            }

            @Override
            public void onConnected(LocationClient client) {
                Log.d(TAG, "Stopped Monitoring Location");
                try {
                    // Removal matches on PendingIntent identity, which ignores extras, so the
                    // fresh timestamp still finds the registration made by start.
                    client.removeLocationUpdates(getPendingIntent());
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Location Client in illegal state");
                    onFailed();
                }
            }
        });
    }

    private PendingIntent getPendingIntent() {
        Context context = MainApplication.sharedApplication();
        Intent intent = new Intent(context, GmsBackgroundLocationReceiver.class);
        // With FLAG_UPDATE_CURRENT this timestamp replaces the one in any existing matching
        // PendingIntent, so both start and stop reset it.
        intent.putExtra(BACKGROUND_LOCATION_ENABLED_TIME, System.currentTimeMillis());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
