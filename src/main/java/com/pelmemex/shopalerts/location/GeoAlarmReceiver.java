/*
 * Forwards an alarm broadcast, with its action and extras, to GeoService, first taking a hold on
 * the shared wake lock.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeoAlarmReceiver extends BroadcastReceiver {
    public GeoAlarmReceiver() {
    }

    @SuppressLint("Wakelock")
    public void onReceive(final Context context, Intent intent) {
        GeoService.sharedWakeLock().acquire();
        Intent actualIntent = new Intent(context, GeoService.class);
        actualIntent.setAction(intent.getAction());
        actualIntent.putExtras(intent);
        // Without this flag onStartCommand would not release the receiver's hold.
        actualIntent.putExtra(GeoService.EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED, true);
        context.startService(actualIntent);
    }
}
