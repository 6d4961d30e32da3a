package com.pelmemex.shopalerts.location;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a geofence event to GeofenceTransitionService under a wake lock that the service releases
 * when the handling completes.
 */
public class GeofenceWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receipt time is added here, before the service starts. The dwell report then gives
        // when the event came, not when it was handled.
        startWakefulService(context, new Intent(context, GeofenceTransitionService.class).putExtras(intent)
                .putExtra("geofence_event_received_timestamp", System.currentTimeMillis()));
    }
}
