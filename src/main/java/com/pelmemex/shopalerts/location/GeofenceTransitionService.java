/*
 * Started service that passes each intent from GeofenceWakefulBroadcastReceiver to GeofenceHelper.
 * When that finishes it completes the wakeful intent, releasing the receiver's wake lock, and
 * stops itself for that start id.
 */
package com.pelmemex.shopalerts.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.GeofenceHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceTransitionService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("GeofenceTransitionService", "onStartCommand");
        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);
        GeofenceHelper.handleGeofenceTransition(this, intent, geofenceEvent, new FcmTokenCallback() {
            @Override
            public void onComplete() {
                GeofenceWakefulBroadcastReceiver.completeWakefulIntent(intent);
                // stopSelf(startId) stops the service only if startId is the latest start, so a
                // later intent still in progress keeps it alive.
                GeofenceTransitionService.this.stopSelf(startId); // not while a later intent is handled
            }
        }, false);
        // START_NOT_STICKY means the service is not recreated if it is killed before it finishes.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
