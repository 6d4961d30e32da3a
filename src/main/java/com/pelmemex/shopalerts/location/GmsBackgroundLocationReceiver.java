/*
 * Handles broadcasts from background location monitoring. An update arriving within 30 seconds of
 * the timestamp carried in the intent is only logged. A later update acquires GeoService's shared
 * wake lock and forwards the intent's action and extras to GeoService as a
 * significant-location-change event.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GmsBackgroundLocationReceiver extends BroadcastReceiver {

    public static final String TAG = "GmsBackgroundLocationReceiver";

    @SuppressLint("Wakelock")
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing timestamp defaults to 0, so the 30-second check fails and the update is
        // forwarded. With the timestamp at T, an update at T+10 s (10,000 < 30,000 ms) is dropped.
        long monitoringEnabledTime = intent.getLongExtra(GmsBackgroundLocationWrapper.BACKGROUND_LOCATION_ENABLED_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // Ignore the update delivered right after monitoring was enabled.
        if (monitoringEnabledTime + 1000 * 30 > currentTime) {
            Log.d(TAG, "GmsBackgroundLocation Triggered on Set");
        } else {
            GeoService.sharedWakeLock().acquire();
            Intent serviceIntent = new Intent(context, GeoService.class);
            serviceIntent.setAction(intent.getAction());
            serviceIntent.putExtras(intent);
            serviceIntent.putExtra(GeoService.EXTRA_EVENT, GeoService.EVENT_SIGNIFICANT_LOCATION_CHANGE);
            // The wake lock acquired above is not released in this receiver.
            serviceIntent.putExtra(GeoService.EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED, true);
            context.startService(serviceIntent);
        }
    }
}
