/*
 * Turns a geofence transition broadcast from Play services into a GeoService command. It may first
 * post a debug notification. It then picks one triggering region id, maps the transition to an
 * enter or exit event, takes a hold on the shared wake lock, and starts the service with the
 * original action and extras plus those two values. The service releases that hold when its first
 * command finishes.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.pelmemex.shopalerts.R;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {

    private static final String TAG = "GeofenceReceiver";
    public static final String LOG_GEOFENCE_TRIGGERS_PREF = "LogGeofenceTriggers";

    @SuppressLint("Wakelock")
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received Geofence Receiver");

        SharedPreferences prefs = context.getSharedPreferences("com.shopular.geofencereceiver", Context.MODE_PRIVATE);
        // Off unless this private preference has been set to true; when on, each broadcast posts a
        // notification listing the triggering ids.
        boolean shouldLogTriggers = prefs.getBoolean(LOG_GEOFENCE_TRIGGERS_PREF, false);
        if (shouldLogTriggers) {
            notifyTriggeredGeofences(context, intent);
        }

        // An error is only logged; the broadcast is still forwarded to the service.
        if (LocationClient.hasError(intent)) {
            Log.e(TAG, "Geofences failed with code: " + LocationClient.getErrorCode(intent));
        }
        List<com.google.android.gms.location.Geofence> geofences = LocationClient.getTriggeringGeofences(intent);

        if (geofences != null && geofences.size() != 0) {
            // Starts with the first id, which is replaced by each later id not prefixed error or
            // envelope, so the last real region wins. For error:1, store7, envelope it reports
            // store7; for error:1, error:2 it reports error:1.
            String geofenceId = geofences.get(0).getRequestId();
            for (com.google.android.gms.location.Geofence geofence : geofences) {
                if (!geofence.getRequestId().startsWith("error") && !geofence.getRequestId().startsWith("envelope")) {
                    geofenceId = geofence.getRequestId();
                }
            }
            // Read as the report's region_id.
            intent.putExtra(GeoService.EXTRA_GEOFENCE_ID, geofenceId);
        } else {
            Log.i(TAG, "Geofence Triggered but no geofence received");
        }

        int transition = LocationClient.getGeofenceTransition(intent);
        // Transitions other than enter and exit leave the event extra unset, so the report's
        // event_type is empty unless the incoming intent already had one.
        switch (transition) {
            case com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER:
                intent.putExtra(GeoService.EXTRA_EVENT, GeoService.EVENT_ENTER);
                break;
            case com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT:
                intent.putExtra(GeoService.EXTRA_EVENT, GeoService.EVENT_EXIT);
                break;
            default:
                break;
        }

        GeoService.sharedWakeLock().acquire();
        Intent actualIntent = new Intent(context, GeoService.class);
        actualIntent.setAction(intent.getAction());
        actualIntent.putExtras(intent);
        actualIntent.putExtra(GeoService.EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED, true);
        context.startService(actualIntent);
    }

    private void notifyTriggeredGeofences(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The title reflects the transition, and the text is the comma-joined triggering ids,
        // empty when there are none.
        if (LocationClient.getGeofenceTransition(intent) == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER) {
            builder.setContentTitle("Geofence - Enter");
        } else if (LocationClient.getGeofenceTransition(intent) == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT) {
            builder.setContentTitle("Geofence - Exit");
        } else {
            builder.setContentTitle("Geofence - Unknown");
        }
        List<String> fences = new ArrayList<String>();
        List<com.google.android.gms.location.Geofence> geofences = LocationClient.getTriggeringGeofences(intent);
        if (geofences != null) {
            for (com.google.android.gms.location.Geofence geofence : LocationClient.getTriggeringGeofences(intent)) {
                fences.add(geofence.getRequestId());
            }
        }
        builder.setContentText(TextUtils.join(",", fences));
        builder.setSmallIcon(R.drawable.ic_notif_red);
        // A random id below one billion, so successive notifications usually stack instead of
        // replacing each other.
        nm.notify((int)(Math.random() * 1000000000), builder.build());
    }
}
