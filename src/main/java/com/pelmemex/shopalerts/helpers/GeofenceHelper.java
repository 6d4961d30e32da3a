package com.pelmemex.shopalerts.helpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.JsonObject;
import com.pelmemex.shopalerts.location.GeofenceManager;
import com.pelmemex.shopalerts.models.AppDatabase;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.GeofenceApi;
import com.pelmemex.shopalerts.networking.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the geofence services and receivers do with the fences kept in Room and with the events of
 * the fences GeofenceManager registers.
 */
public class GeofenceHelper {

    /**
     * The id of the envelope fence ("envelope:...") among the fences that triggered the event, or
     * null.
     */
    public static String getEnvelopeName(GeofencingEvent event) {
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Same prefix rule GeofenceManager.register uses to give envelope fences the exit
            // transition.
            if (geofence.getRequestId().startsWith("envelope")) {
                return geofence.getRequestId();
            }
        }
        return null;
    }

    /**
     * Fences are fetched only when none are kept; kept ones are replaced when an envelope is left.
     */
    public static boolean useStoredGeofences(Context context) {
        return !AppDatabase.getInstance().geofenceDao().getAll().isEmpty();
    }

    public static void registerStoredGeofences(Context context, GeofenceManager manager, FcmTokenCallback callback) {
        manager.register(AppDatabase.getInstance().geofenceDao().getAll(), completing(callback));
    }

    /**
     * Leaving an envelope fetches and registers the fences around the new place; a stay in a
     * region is reported to the server with the time the event was received. Other events need
     * nothing. The callback is called once, when the work is done.
     */
    public static void handleGeofenceTransition(Context context, Intent intent, GeofencingEvent event, final FcmTokenCallback callback, boolean inline) {
        int transition = event.getGeofenceTransition();
        // An exit with no envelope among the triggers falls to the last branch and completes at
        // once.
        if (transition == Geofence.GEOFENCE_TRANSITION_EXIT && getEnvelopeName(event) != null) {
            new GeofenceManager(context).start(completing(callback));
        } else if (transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            Location location = event.getTriggeringLocation();
            User user = User.sharedUser();
            // Only the first triggering fence is reported, even when several trigger together. The
            // timestamp is the one GeofenceWakefulBroadcastReceiver adds, or 0 when it is absent.
            RetrofitClient.create(GeofenceApi.class).dwell(user.getUserId(), user.getSessionToken(),
                    event.getTriggeringGeofences().get(0).getRequestId(), location.getLatitude(), location.getLongitude(),
                    location.getAccuracy(), intent.getLongExtra("geofence_event_received_timestamp", 0)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    callback.onComplete();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callback.onComplete();
                }
            });
        } else {
            callback.onComplete();
        }
    }

    /**
     * Turns both listener outcomes into the single onComplete that callers wait for.
     */
    private static GeofenceManager.GeofenceManagerListener completing(final FcmTokenCallback callback) {
        return new GeofenceManager.GeofenceManagerListener() {
            @Override
            public void onSuccess() {
                callback.onComplete();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onComplete();
            }
        };
    }
}
