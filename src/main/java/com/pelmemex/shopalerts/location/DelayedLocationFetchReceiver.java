/*
 * Forwards an alarm broadcast to GeoService as a delayed location fetch, holding the shared wake
 * lock until the service's first command finishes.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DelayedLocationFetchReceiver extends BroadcastReceiver {
    public DelayedLocationFetchReceiver() {
    }

    @SuppressLint("Wakelock")
    public void onReceive(final Context context, Intent intent) {
        GeoService.sharedWakeLock().acquire();
        final Intent actualIntent = new Intent(context, GeoService.class);
        actualIntent.setAction(intent.getAction());
        actualIntent.putExtras(intent);
        // Set after putExtras, so it overrides any event on the incoming intent and the fetched
        // fix is reported with this event type.
        actualIntent.putExtra(GeoService.EXTRA_EVENT, GeoService.EVENT_DELAYED_LOCATION_FETCH);
        actualIntent.putExtra(GeoService.EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED, true);
        context.startService(actualIntent);
    }
}
