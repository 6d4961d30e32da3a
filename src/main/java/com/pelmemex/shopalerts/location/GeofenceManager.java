/*
 * Keeps the device's registered geofences in step with the server. start takes a location fix,
 * asks get_geofences for the fences around it, replaces the stored table with the answer and then
 * calls register. register turns the models into Geofence objects and connects a LocationClient.
 * Once connected, it removes everything registered under this receiver's PendingIntent and then
 * adds the new list. Each outcome the code sees reaches the listener as onSuccess or onFailure,
 * and that listener is how GeofenceHelper learns the work is done.
 */
package com.pelmemex.shopalerts.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.pelmemex.shopalerts.models.AppDatabase;
import com.pelmemex.shopalerts.models.GeofenceDao;
import com.pelmemex.shopalerts.models.GeofenceModel;
import com.pelmemex.shopalerts.models.GeofencesResponse;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.GeofenceApi;
import com.pelmemex.shopalerts.networking.RetrofitClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the geofences for the current fix, keeps them in Room and registers them so that their
 * events reach GeofenceBroadcastReceiver: envelope fences report an exit, the others a stay.
 */
public class GeofenceManager {
    /**
     * That is 120000 ms. It is set on every fence but only matters for the DWELL ones: a stay is
     * reported once the device has been inside such a fence for two minutes.
     */
    private static final int LOITERING_DELAY_MS = 2 * 60 * 1000;

    public interface GeofenceManagerListener {
        void onSuccess();

        void onFailure(Exception e);
    }

    private final Context context;
    /**
     * Assigned in register before connect because the connection callbacks use it to remove and
     * add fences once the client is connected.
     */
    private LocationClient locationClient;

    public GeofenceManager(Context context) {
        this.context = context;
    }

    /**
     * The fix is taken as GeoService takes it: within 20 s, 200 m and 20 s old at most.
     */
    public void start(final GeofenceManagerListener listener) {
        new LocationWrapper(context).getLocation(20, 200, 20, new LocationWrapper.LocationWrapperListener() {
            @Override
            public void onLocationReceived(Location location) {
                // A null location means no fix arrived within the limits. It is still reported as
                // a failure so that callers waiting on the listener can finish.
                if (location == null) {
                    listener.onFailure(new IOException("No location"));
                    return;
                }
                User user = User.sharedUser();
                RetrofitClient.create(GeofenceApi.class).getGeofences(user.getUserId(), user.getSessionToken(),
                        location.getLatitude(), location.getLongitude(), location.getAccuracy()).enqueue(new Callback<GeofencesResponse>() {
                    @Override
                    public void onResponse(Call<GeofencesResponse> call, Response<GeofencesResponse> response) {
                        // A non-2xx answer returns before the table is touched, so the stored and
                        // registered fences stay as they were.
                        if (!response.isSuccessful()) {
                            listener.onFailure(new IOException("get_geofences answered " + response.code()));
                            return;
                        }
                        GeofenceDao dao = AppDatabase.getInstance().geofenceDao();
                        // The table is deleted and refilled so that it holds only the latest
                        // answer. GeofenceHelper.useStoredGeofences takes a non-empty table as the
                        // signal to reuse these fences instead of fetching new ones.
                        dao.deleteAll();
                        dao.insertAll(response.body().geofences);
                        register(response.body().geofences, listener);
                    }

                    @Override
                    public void onFailure(Call<GeofencesResponse> call, Throwable t) {
                        // A transport error is wrapped so the listener always receives an
                        // Exception.
                        listener.onFailure(new IOException(t));
                    }
                });
            }
        });
    }

    /**
     * Registers the fences in place of those registered before.
     */
    public void register(List<GeofenceModel> fences, final GeofenceManagerListener listener) {
        final List<Geofence> geofences = new ArrayList<Geofence>();
        // An id starting with "envelope" gets only EXIT, the transition
        // GeofenceHelper.getEnvelopeName looks for; every other fence gets only DWELL.
        // NEVER_EXPIRE keeps each fence active until a later register removes it. The double
        // radius is narrowed to float.
        for (GeofenceModel fence : fences) {
            geofences.add(new Geofence.Builder()
                    .setRequestId(fence.regionId)
                    .setCircularRegion(fence.latitude, fence.longitude, (float) fence.radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(fence.regionId.startsWith("envelope")
                            ? Geofence.GEOFENCE_TRANSITION_EXIT : Geofence.GEOFENCE_TRANSITION_DWELL)
                    .setLoiteringDelay(LOITERING_DELAY_MS)
                    .build());
        }
        // Each call uses the same receiver intent and request code 0, so it gets the same
        // PendingIntent. Because of that, the removal below also clears fences added by earlier
        // register calls, including those made by other GeofenceManager instances.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        locationClient = new LocationClient(context, new GooglePlayServicesClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                // Removing first means that fences from an earlier answer that are missing from
                // the new list stop firing.
                locationClient.removeGeofences(pendingIntent, new LocationClient.OnRemoveGeofencesResultListener() {
                    @Override
                    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
                    }

                    @Override
                    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent removed) {
                        // The add runs whatever status the removal reports.
                        locationClient.addGeofences(geofences, pendingIntent, new LocationClient.OnAddGeofencesResultListener() {
                            @Override
                            public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
                                // Only SUCCESS counts as success; any other status code goes to
                                // onFailure with the code in its message.
                                if (statusCode == LocationStatusCodes.SUCCESS) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFailure(new IOException("addGeofences status " + statusCode));
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onDisconnected() {
            }
        }, new GooglePlayServicesClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                listener.onFailure(new IOException("Play services not connected"));
            }
        });
        // connect returns at once, so register returns before anything is removed or added; the
        // listener is called later, from the callbacks above.
        locationClient.connect();
    }
}
