/*
 * Receives geofence transition broadcasts and chooses where each one is handled. An exit from the
 * geofence named "envelope:inner", and a dwell when the go-async flag is on, are handled in the
 * receiver under goAsync, and GeofenceHelper's completion callback finishes the pending result.
 * Every other event is queued to GeofenceTransitionJobIntentService. Both paths get the intent
 * after it has been stamped with the time of receipt.
 */
package com.pelmemex.shopalerts.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmemex.shopalerts.helpers.FeatureFlags;
import com.pelmemex.shopalerts.helpers.GeofenceHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);
        // The receive time goes on the intent before it is handed off, so whichever handler gets
        // it can read the timestamp.
        intent.putExtra("geofence_event_received_timestamp", System.currentTimeMillis());

        boolean innerEnvelopeDetected = false;
        if (geofenceEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            String envelopeName = GeofenceHelper.getEnvelopeName(geofenceEvent);
            if ("envelope:inner".equals(envelopeName)) {
                innerEnvelopeDetected = true;
            }
        }
        // When this flag is off, dwell transitions go to the job queue like other events.
        boolean goAsyncEnabled = FeatureFlags.isGoAsyncEnabled(true);

        boolean dwellDetected = false;
        if (goAsyncEnabled && geofenceEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {
            dwellDetected = true;
        }

        // These transitions are handled right here; all others go through the job queue
        if (innerEnvelopeDetected || dwellDetected) {
            // goAsync keeps the broadcast open after onReceive returns, until
            // pendingResult.finish() runs in onComplete.
            final PendingResult pendingResult = goAsync();
            GeofenceHelper.handleGeofenceTransition(context, intent, geofenceEvent, new FcmTokenCallback() {
                @Override
                public void onComplete() {
                    pendingResult.finish();
                }
            }, true);
        } else {
            // When the event is handled here, the last argument is true; the job and service paths
            // pass false.
            GeofenceTransitionJobIntentService.enqueueWork(context, intent);
        }
    }
}
