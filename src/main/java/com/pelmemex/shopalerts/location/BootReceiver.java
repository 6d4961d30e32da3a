/*
 * On a received broadcast, takes a hold on GeoService's shared wake lock and passes null to
 * GmsGeofenceWrapper.setGeofences. Whether that call succeeds or fails, it then forwards the
 * broadcast's action and extras to GeoService, flagged so the service releases the hold once its
 * first command returns.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @SuppressLint("Wakelock")
    public void onReceive(final Context context, final Intent intent) {
        // The hold is taken before the asynchronous geofence call, so the device stays awake until
        // GeoService balances it.
        GeoService.sharedWakeLock().acquire();
        GmsGeofenceWrapper gfWrapper = new GmsGeofenceWrapper(context, GeoService.getGeofenceIntent(GeoService.TAG_GEOFENCE, null));
        gfWrapper.setGeofences(null, new GmsGeofenceWrapper.Callback() {
            public void onGeofenceSetSuccess() {
                onGeofenceSet();
            }

            public void onGeofenceSetFailure() {
                onGeofenceSet();
            }

            public void onGeofenceSet() {
                Intent actualIntent = new Intent(context, GeoService.class);
                actualIntent.setAction(intent.getAction());
                actualIntent.putExtras(intent);
                actualIntent.putExtra(GeoService.EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED, true);
                context.startService(actualIntent);
            }
        });
    }
}
