/*
 * Brings the registered Play Services geofences in line with a requested list and mirrors what was
 * registered in SharedPreferences. setGeofences waits for a connected client through
 * GmsLocationClientWrapper. It then removes stored fences absent from the request and afterwards
 * adds requested fences not yet stored, chaining each step through Callback so they run in that
 * order. The inner GeofenceStore records what is registered and changes only after the client
 * reports success. Any failure after connecting removes every fence tied to this wrapper's
 * PendingIntent and reports failure.
 */
package com.pelmemex.shopalerts.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsGeofenceWrapper {

    private static final String TAG = "GmsGeofenceWrapper";
    private GmsLocationClientWrapper locationWrapper;
    private GeofenceStore geofenceStore;

    /**
     * Broadcast target for every fence added here, and also the handle used to remove them all at
     * once on error.
     */
    private PendingIntent pendingIntent;

    public interface Callback {
        public void onGeofenceSetSuccess();
        public void onGeofenceSetFailure();
    }

    public GmsGeofenceWrapper(Context context, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
        // PendingIntent instead of creating a second one.
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        locationWrapper = new GmsLocationClientWrapper(context);
        geofenceStore = new GeofenceStore(context);
    }

    /**
     * Sets the geofences to match the parameter of the function and reports
     * the result through the callback.
     */
    public void setGeofences(final List<Geofence> geofences, final Callback callback) {
        locationWrapper.onConnected(new GmsLocationClientWrapper.ConnectedListener() {
            @Override
            public void onConnected(final LocationClient client) {
                // Create the list of geofences needed to be removed
                List<Geofence> geofencesToRemove = geofenceStore.getGeofences();
                // A null request is treated as empty, so every stored fence is removed. Example:
                // stored {A, B} and requested {B, C} give {A} to remove here and {C} to add below,
                // matched by Geofence equality.
                if (geofences != null) {
                    geofencesToRemove.removeAll(geofences);
                }
                // Removal runs first; adding starts only from its success callback.
                removeGeofences(geofencesToRemove, client, new Callback() {
                    @Override
                    public void onGeofenceSetSuccess() {
                        List<Geofence> geofencesToAdd;
                        if (geofences != null) {
                            geofencesToAdd = geofences;
                        } else {
                            geofencesToAdd = new ArrayList<Geofence>();
                        }
                        // The store is read again after removal, so only fences still missing from
                        // it are added.
                        geofencesToAdd.removeAll(geofenceStore.getGeofences());

                        addGeofences(geofencesToAdd, client, new Callback() {
                            @Override
                            public void onGeofenceSetSuccess() {
                                callback.onGeofenceSetSuccess();
                            }

                            @Override
                            public void onGeofenceSetFailure() {
                                // Any failure after connecting removes all fences, and the store
                                // with them once that succeeds, so the two never stay partly out
                                // of step; the caller still gets a failure.
                                removeAllGeofencesOnError(client, callback);
                            }
                        });
                    }

                    @Override
                    public void onGeofenceSetFailure() {
                        removeAllGeofencesOnError(client, callback);
                    }
                });
            }

            @Override
            public void onFailed() {
                // The connection failed, so no fence and no store entry was changed.
                callback.onGeofenceSetFailure();
            }
        });
    }

    /**
     * Adds the geofences specified in the list and reports the result
     * through the callback.
     */
    private void addGeofences(final List<Geofence> geofencesToAdd, final LocationClient client, final Callback callback) {
        // An empty list succeeds at once without calling the client, which keeps the chain moving
        // when there is nothing to add.
        if (geofencesToAdd.size() == 0) {
            callback.onGeofenceSetSuccess();
            return;
        }

        List<com.google.android.gms.location.Geofence> gmsGeofences = new ArrayList<com.google.android.gms.location.Geofence>();
        for (Geofence geofence: geofencesToAdd) {
            // Each fence is converted to the Play Services type, while the wrapper's own Geofence
            // is kept for the store.
            gmsGeofences.add(geofence.toGmsGeofence());
        }

        try {
            client.addGeofences(gmsGeofences, pendingIntent, new LocationClient.OnAddGeofencesResultListener() {
                @Override
                public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
                    Log.i(TAG, "Added geofences: " + TextUtils.join(",", Arrays.asList(geofenceRequestIds)));
                    if (statusCode == LocationStatusCodes.SUCCESS) {
                        // Stores the fences as passed in, not the ids the client reports back.
                        geofenceStore.addGeofences(geofencesToAdd);
                        callback.onGeofenceSetSuccess();
                    } else {
                        callback.onGeofenceSetFailure();
                    }
                }
            });
        } catch (IllegalStateException e) {
            Log.e(TAG, "Location Client in illegal state");
            callback.onGeofenceSetFailure();
        }
    }

    private void removeGeofences(final List<Geofence> geofencesToRemove, final LocationClient client, final Callback callback) {
        // Same short-circuit as in addGeofences, for a request with nothing to remove.
        if (geofencesToRemove.size() == 0) {
            callback.onGeofenceSetSuccess();
            return;
        }

        List<String> regionIds = new ArrayList<String>();
        for (Geofence geofence: geofencesToRemove) {
            regionIds.add(geofence.regionId);
        }

        try {
            client.removeGeofences(regionIds, new LocationClient.OnRemoveGeofencesResultListener() {
                @Override
                public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
                    Log.i(TAG, "Removed geofences: " + TextUtils.join(",", Arrays.asList(geofenceRequestIds)));
                    if (statusCode == LocationStatusCodes.SUCCESS) {
                        // Only the ids the client reports as removed are deleted from the store.
                        geofenceStore.removeGeofencesByIds(geofenceRequestIds);
                        callback.onGeofenceSetSuccess();
                    } else {
                        callback.onGeofenceSetFailure();
                    }
                }

                @Override
                public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent removedPendingIntent) { }
            });
        } catch (IllegalStateException e) {
            Log.e(TAG, "Location Client in illegal state");
            callback.onGeofenceSetFailure();
        }
    }

    private void removeAllGeofencesOnError(final LocationClient client, final Callback callback) {
        try {
            // Removes by PendingIntent, so every fence registered with this wrapper's intent goes
            // at once.
            client.removeGeofences(pendingIntent, new LocationClient.OnRemoveGeofencesResultListener() {
                @Override
                public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) { }

                @Override
                public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent removedPendingIntent) {
                    // The store is cleared only when the fences are gone, so a later set removes them.
                    if (statusCode == LocationStatusCodes.SUCCESS) {
                        geofenceStore.removeAllGeofences();
                    }
                    // The caller gets a failure whether or not this removal succeeded.
                    callback.onGeofenceSetFailure();
                }
            });
        } catch (IllegalStateException e) {
            Log.e(TAG, "Location Client in illegal state");
            callback.onGeofenceSetFailure();
        }
    }

    /**
     * Persists registered fences in SharedPreferences, one entry per region id holding the fence
     * as JSON; a second fence with the same region id overwrites the first.
     */
    private class GeofenceStore {
        private SharedPreferences prefs;

        public GeofenceStore(Context context) {
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = context.getSharedPreferences("com.shopular.geofencestore", 0);
        }

        /**
         * Builds a new list on each call, so callers may modify it without touching the store.
         */
        public List<Geofence> getGeofences() {
            List<Geofence> geofences = new ArrayList<Geofence>();
            for (String regionId: prefs.getAll().keySet()) {
                // Every entry is read as a string, matching how addGeofences writes them.
                geofences.add(geofenceFromJSONString(prefs.getString(regionId, "")));
            }
            return geofences;
        }

        public void addGeofences(List<Geofence> geofences) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Geofence geofence: geofences) {
                editor.putString(geofence.regionId, geofenceToJSONString(geofence));
            }
            // commit applies the edit before returning, so a following getGeofences in the same
            // chain already sees it.
            editor.commit();
        }

        public void removeGeofencesByIds(String[] idsToRemove) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String id: idsToRemove) {
                editor.remove(id);
            }
            editor.commit();
        }

        public void removeAllGeofences() {
            SharedPreferences.Editor editor = prefs.edit();

            // Removes every key currently in the file, which is every stored fence.
            Set<String> keysToRemove = prefs.getAll().keySet();
            for (String key : keysToRemove) {
                editor.remove(key);
            }
            editor.commit();
        }

        public Geofence geofenceFromJSONString(String geofenceJSON) {
            JSONObject json;
            try {
                // Unparseable text, such as the empty string written when serialising failed,
                // falls back to an empty object, so latitude, longitude and radius take their
                // defaults of 0.
                json = new JSONObject(geofenceJSON);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            return new Geofence(json.optString("region_id"),
                                json.optDouble("lat", 0),
                                json.optDouble("lng", 0),
                                (float) json.optDouble("radius", 0.0));
        }

        public String geofenceToJSONString(Geofence geofence) {
            try {
                // These keys must match the ones read in geofenceFromJSONString.
                return new JSONObject().put("region_id", geofence.regionId)
                        .put("lat", geofence.latitude)
                        .put("lng", geofence.longitude)
                        .put("radius", geofence.radius)
                        .toString();
            } catch (JSONException e) {
                Log.e(TAG, "Error converting geofence to JSON");
            }
            // Reached only after a JSONException; the empty string stored then reads back through
            // the fallback in geofenceFromJSONString.
            return "";
        }
    }
}
