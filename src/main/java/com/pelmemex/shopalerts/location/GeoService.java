/*
 * Reports the device's location to the server and rearms the triggers that start the next report.
 * Receivers acquire the shared reference-counted wake lock and start the service with the release
 * flag. onStartCommand runs processCommand, which takes its own hold, uses a location carried on
 * the intent or asks LocationWrapper for one, and posts it in saveLocation. The server's reply
 * drives handleResponse: cache refreshes, a delayed fetch alarm, a pushed notification,
 * significant-change monitoring and a new geofence set. The asynchronous branches finish by
 * calling releaseWakelockAndStopSelf, which balances processCommand's hold.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.core.SessionTracker;
import com.pelmemex.shopalerts.helpers.Alarm;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.C2DMReceiver;
import com.pelmemex.shopalerts.networking.CacheUpdaterService;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.networking.NetworkRequestService;
import com.pelmemex.shopalerts.networking.RetryingNetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoService extends Service {
    public static final String TAG_DELAYED_FETCH = "delayed_fetch";
    public static final String TAG_GEOFENCE = "geofence";
    public static final String TAG_ALARM = "alarm";

    public static final String EVENT_DELAYED_LOCATION_FETCH = "delayed_loc_callback";
    public static final String EVENT_ENTER = "enter";
    public static final String EVENT_EXIT = "exit";
    public static final String EVENT_SIGNIFICANT_LOCATION_CHANGE = "sig_loc_change";

    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_INTENT_TIME = "time";
    public static final String EXTRA_GEOFENCE_ID = "geofence";
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_GMS_FASTEST_INTERVAL_MS = "gms_fastest_interval_ms";
    public static final String EXTRA_GMS_INTERVAL_MS = "gms_interval_ms";
    public static final String EXTRA_GMS_NUM_UPDATES = "gms_num_updates";
    public static final String EXTRA_GMS_EXPIRATION_DURATION_MS = "gms_expiration_duration_ms";
    public static final String EXTRA_GMS_DEADLINE_MS = "gms_deadline_ms";
    public static final String EXTRA_GMS_WORST_ACCEPTABLE_ACC = "gms_worst_acceptable_acc";
    public static final String EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED = "release_wake_lock_when_finished";

    private static String TAG = "GeoService";
    /**
     * Follow-up alarm delay on the fallback paths: no fix, a failed post, a failed geofence
     * update, or a reply with no usable regions.
     */
    private static final long DEFAULT_ALARM_INTERVAL = 10 * 60 * 1000L;  // 10 min
    private static final int MAX_RETRIES = 0;
    /**
     * Radius of the smallest fallback ring; getErrorGeofences doubles it for each of its five
     * rings.
     */
    private static final double BASE_ERROR_RADIUS = 1000.0;

    private BroadcastReceiver batteryLevelReceiver;

    private static volatile PowerManager.WakeLock wakeLock = null;
    /**
     * Percent charge from the last battery broadcast. It stays -1 until a broadcast with a valid
     * level and scale arrives, and it is sent as is.
     */
    private int batteryLevel = -1;

    /**
     * Created lazily once, under the class lock, from the application context. Because the lock is
     * reference counted, each acquire needs its own release: a receiver's hold and
     * processCommand's hold are balanced separately, by onStartCommand and by
     * releaseWakelockAndStopSelf.
     */
    public static synchronized PowerManager.WakeLock sharedWakeLock() {
        Context ctx = MainApplication.sharedApplication();
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; an empty one lets the code below read absent
        // extras as their defaults.
        if (intent == null) {
            intent = new Intent();
        }
        try {
            processCommand(intent);
        } finally {
            // The receivers set this flag after acquiring and before starting the service. The
            // release here runs even if processCommand throws.
            if (intent.getBooleanExtra(EXTRA_RELEASE_WAKE_LOCK_WHEN_FINISHED, false)) {
                Utils.safelyReleaseWakeLock(sharedWakeLock());
            }
        }
        return START_STICKY;
    }

    @SuppressLint("Wakelock")
    private void processCommand(Intent intent) {
        // Returns before taking a hold, so with the release flag the finally block in
        // onStartCommand drops the receiver's hold and nothing else stays held.
        if (User.sharedUser().getUserId() == null) {
            stopSelf();  // no user information
            return;
        }

        // Second hold, kept past this method for the asynchronous fix, post and geofence work;
        // releaseWakelockAndStopSelf releases it.
        sharedWakeLock().acquire();

        final String tag = intent.getStringExtra(GeoService.EXTRA_TAG);
        Log.d(TAG, "GeoService processCommand, tag: " + tag);
        final String regionId = intent.getStringExtra(GeoService.EXTRA_GEOFENCE_ID);
        final String event = intent.getStringExtra(GeoService.EXTRA_EVENT);

        // Protect against forgetting to set the alarm.
        final long halfDay = 12 * 60 * 60 * 1000L;
        // Requested on each pass that has a user, before any step can fail, so an alarm 12 hours
        // out is set even when no later step schedules one.
        Alarm.scheduleAlarm(getAlarmIntent(GeoService.TAG_ALARM, null), halfDay);

        // When the intent already carries a location under this key, that location is reported as
        // is and no new fix is requested.
        Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
        if (location != null) {
            saveLocation(location, event, regionId);
            return;
        }

        // These limits arrive in milliseconds, from extras copied out of a server reply by
        // getGeoServiceIntent. They default to 20000 ms, and to 200 for the accuracy. They are
        // divided by 1000 with integer division, so 20000 becomes 20 and 1500 becomes 1.
        final long expirationDuration = intent.getLongExtra(EXTRA_GMS_EXPIRATION_DURATION_MS, 20000);
        final long deadline = intent.getLongExtra(EXTRA_GMS_DEADLINE_MS, 20000);
        final double acc = intent.getDoubleExtra(EXTRA_GMS_WORST_ACCEPTABLE_ACC, 200);

        LocationWrapper locationWrapper = new LocationWrapper(this);
        locationWrapper.getLocation(deadline/1000, (float)acc, expirationDuration/1000, new LocationWrapper.LocationWrapperListener() {
            @Override
            public void onLocationReceived(Location location) {
                if (location != null) {
                    saveLocation(location, event, regionId);
                } else {
                    // No fix: retry in ten minutes and end the pass without reporting.
                    Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, null), DEFAULT_ALARM_INTERVAL);
                    releaseWakelockAndStopSelf();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "GeoService onCreate");
        super.onCreate();
        batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                if (rawlevel >= 0 && scale > 0) {
                    // Scales to a percentage: level 45 on a scale of 50 gives 90. Broadcasts with
                    // a negative level or a non-positive scale are ignored.
                    batteryLevel = (rawlevel * 100) / scale;
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the last value arrives soon after
        // registering. The receiver lives as long as the service and is unregistered in onDestroy.
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryLevelReceiver);
        Log.d(TAG, "GeoService onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void saveLocation(final Location location, final String event, final String regionId) {
        Log.v(TAG, "Saving location...");

        // Checked again because the post needs a user id; this branch drops processCommand's hold.
        if (User.sharedUser().getUserId() == null) {
            releaseWakelockAndStopSelf();
            return;
        }

        // Runs before the post and sends its own request, separate from it.
        setSignupSource(location);

        HashMap<String, String> argsDict = new HashMap<>();
        argsDict.put("user_id", User.sharedUser().getUserId());
        // The null fallbacks send zeros and an empty provider; battery_level is -1 when no battery
        // broadcast has been seen.
        argsDict.put("lat", Double.toString(location != null ? location.getLatitude() : 0));
        argsDict.put("lng", Double.toString(location != null ? location.getLongitude() : 0));
        argsDict.put("acc", Float.toString(location != null ? location.getAccuracy() : 0));
        argsDict.put("provider", location != null ? location.getProvider() : "");
        argsDict.put("pos_ts", Long.toString(location != null ? location.getTime() : 0));
        argsDict.put("cur_ts", Long.toString(System.currentTimeMillis()));
        argsDict.put("battery_level", Integer.toString(batteryLevel));
        argsDict.put("wifi_enabled", Utils.isWifiEnabled() ? "1" : "0");
        argsDict.put("region_id", regionId != null ? regionId : "");
        argsDict.put("event_type", event != null ? event : "");
        String sessionToken = User.sharedUser().getSessionToken();
        if (sessionToken != null) {
            argsDict.put("token", sessionToken);
        }

        String urlPath = Utils.absoluteServerUrl("shopalerts/app/update_geo", null);
        // A form-encoded POST given MAX_RETRIES as its retry count; the callbacks below decide how
        // the pass ends.
        RetryingNetworkRequest req = new RetryingNetworkRequest("POST", urlPath, null, HttpClient.getFormBody(argsDict), MAX_RETRIES, new HttpClient.SuccessCallback() {
            @Override
            public void onFailure(HttpClient.Result result) {
                Log.v(TAG, "record_location API call failed");
                // On failure no server regions are available. Five exit-only rings around this fix
                // are registered instead and significant-change monitoring is started. A ten
                // minute alarm is set whether or not the rings are accepted.
                GmsGeofenceWrapper gfWrapper = new GmsGeofenceWrapper(GeoService.this,
                        getGeofenceIntent(GeoService.TAG_GEOFENCE, null));
                GmsBackgroundLocationWrapper blWrapper = new GmsBackgroundLocationWrapper(GeoService.this);
                blWrapper.startMonitoringSignificantLocationChanges();
                gfWrapper.setGeofences(getErrorGeofences(location), new GmsGeofenceWrapper.Callback() {
                    @Override
                    public void onGeofenceSetSuccess() {
                        Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, null), DEFAULT_ALARM_INTERVAL);
                        releaseWakelockAndStopSelf();
                    }

                    @Override
                    public void onGeofenceSetFailure() {
                        Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, null), DEFAULT_ALARM_INTERVAL);
                        releaseWakelockAndStopSelf();
                    }
                });
            }

            @Override
            public void onSuccess(HttpClient.Result result) {
                Log.v(TAG, "record_location API call completed successfully");
                handleResponse(result.responseJson(), location);
            }
        });
        req.execute();
    }

    private void setSignupSource(Location location) {
        // Reads a pending deadline in epoch milliseconds, where 0 means none. The key is removed
        // before the deadline check, so an expired deadline is discarded too, without sending
        // anything.
        long maxTimestamp = Utils.sharedPrefs().getLong("set_signup_source_latlng_max_timestamp", 0);
        if (maxTimestamp != 0) {
            // Limit to one attempt.
            Utils.sharedPrefs().edit().remove("set_signup_source_latlng_max_timestamp").commit();
        } else {
            return;
        }

        if (maxTimestamp > System.currentTimeMillis()) {
            HashMap<String, String> argsDict = new HashMap<>();
            argsDict.put("user_id", User.sharedUser().getUserId());
            argsDict.put("lat", Double.toString(location != null ? location.getLatitude() : 0));
            argsDict.put("lng", Double.toString(location != null ? location.getLongitude() : 0));

            // The arguments go to absoluteServerUrl rather than into a form body, and the request
            // goes through NetworkRequestService.
            String urlPath = Utils.absoluteServerUrl("shopalerts/app/set_signup_source", argsDict);
            NetworkRequestService.sendRequest(urlPath);
        }
    }

    private void handleResponse(final JSONObject jsonResp, Location location) {
        // Each key of the reply is optional; a missing or wrong-typed value skips its step.
        JSONArray urlJSONArray = jsonResp.optJSONArray("refresh_cache_urls");
        Log.i(TAG, "Refresh cache URLs requested " + urlJSONArray);
        if (urlJSONArray != null) {
            ArrayList<String> urls = Utils.stringListFromJSONArray(urlJSONArray);
            if (urls.size() > 0) {
                CacheUpdaterService.scheduleUrlsToFetch(urls);
            }
        }
        if (jsonResp.optBoolean("should_fetch_current_loc")) {
            double secondsDelay = jsonResp.optDouble("fetch_current_loc_delay_sec", 0);
            // Seconds may be fractional: 2.5 gives 2500 ms, and a missing delay gives 0.
            long millisecondsDelay = (long) (secondsDelay * 1000.0);
            // The whole reply is passed, so its gms_* limits ride on the alarm intent into the
            // next processCommand.
            Alarm.scheduleAlarm(getDelayedFetchIntent(TAG_DELAYED_FETCH, jsonResp), millisecondsDelay);
        }

        // Pushed notifications from the reply are skipped only during the first session of a
        // non-debug build.
        if (Utils.isDebugBuild() || !SessionTracker.isFirstEverSession()) {
            maybeHandleNotifIntent(jsonResp);
        }

        // Started on each successful reply, before the geofence update.
        GmsBackgroundLocationWrapper blWrapper = new GmsBackgroundLocationWrapper(this);
        blWrapper.startMonitoringSignificantLocationChanges();

        // The geofence intent carries the reply's limits too, so a later transition fetches a
        // location with them.
        final GmsGeofenceWrapper gfWrapper = new GmsGeofenceWrapper(this, getGeofenceIntent(TAG_GEOFENCE, jsonResp));
        // kill_geofencing takes priority over new_georegions. In this branch a successful update
        // ends the pass with no follow-up alarm, while a failure schedules one in ten minutes.
        if (jsonResp.optBoolean("kill_geofencing")) {
            gfWrapper.setGeofences(null, new GmsGeofenceWrapper.Callback() {
                @Override
                public void onGeofenceSetSuccess() {
                    releaseWakelockAndStopSelf();
                }

                @Override
                public void onGeofenceSetFailure() {
                    Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, jsonResp), DEFAULT_ALARM_INTERVAL);
                    releaseWakelockAndStopSelf();
                }
            });
        } else if (jsonResp.optJSONArray("new_georegions") != null) {
            List<Geofence> geofences = getGeofencesFromResponse(jsonResp.optJSONArray("new_georegions"));
            // An empty region list falls back to the five rings around the reported fix, or to no
            // fences when that fix is null, and adds a ten minute alarm.
            if (geofences.size() == 0) {
                geofences = getErrorGeofences(location);
                Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, jsonResp), DEFAULT_ALARM_INTERVAL);
            }
            gfWrapper.setGeofences(geofences, new GmsGeofenceWrapper.Callback() {
                @Override
                public void onGeofenceSetSuccess() {
                    releaseWakelockAndStopSelf();
                }

                @Override
                public void onGeofenceSetFailure() {
                    Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, jsonResp), DEFAULT_ALARM_INTERVAL);
                    releaseWakelockAndStopSelf();
                }
            });
        } else {
            // A reply without geofence instructions leaves the fences untouched here and only
            // schedules the next check.
            Alarm.scheduleAlarm(getAlarmIntent(TAG_ALARM, jsonResp), DEFAULT_ALARM_INTERVAL);
            releaseWakelockAndStopSelf();
        }
    }

    private static void maybeHandleNotifIntent(JSONObject jsonResp) {
        JSONObject notifIntentArgs = jsonResp.optJSONObject("notif_intent");
        // Each member is copied as a string extra before the intent goes to
        // C2DMReceiver.handleMessage. A member whose value getString rejects is logged and left
        // out.
        if (notifIntentArgs != null && !notifIntentArgs.equals(JSONObject.NULL)) {
            Intent notifIntent = new Intent();
            Iterator<String> keys = notifIntentArgs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    notifIntent.putExtra(key, notifIntentArgs.getString(key));
                } catch (JSONException e) {
                    Log.wtf(TAG, e);
                }
            }
            C2DMReceiver.handleMessage(notifIntent);
        }
    }

    public List<Geofence> getGeofencesFromResponse(JSONArray jsonArray) {
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        // One Geofence per entry. A missing region_id becomes an empty string, and missing
        // coordinates or radius become 0.
        for (int x = 0; x < jsonArray.length(); ++x) {
            JSONObject jsonObject = jsonArray.optJSONObject(x);
            geofences.add(new Geofence(
                jsonObject.optString("region_id"),
                jsonObject.optDouble("lat", 0.0),
                jsonObject.optDouble("lng", 0.0),
                (float) jsonObject.optDouble("radius", 0.0)));
        }
        return geofences;
    }

    public List<Geofence> getErrorGeofences(Location location) {
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();

        if (location != null) {
            // Five concentric rings, error:1 to error:5, with radii 1000, 2000, 4000, 8000 and
            // 16000 m, from BASE_ERROR_RADIUS shifted left by the index. A null location gives an
            // empty list.
            for (int x = 0; x < 5; ++x) {
                geofences.add(new Geofence("error:" + (x+1),
                        location.getLatitude(),
                        location.getLongitude(), (float) (BASE_ERROR_RADIUS * (1 << x))));
            }
        }
        return geofences;
    }

    public static Intent getAlarmIntent(String tag, JSONObject response) {
        return getGeoServiceIntent(GeoAlarmReceiver.class, tag, response);
    }

    public static Intent getGeofenceIntent(String tag, JSONObject response) {
        return getGeoServiceIntent(GeofenceReceiver.class, tag, response);
    }

    public static Intent getDelayedFetchIntent(String tag, JSONObject response) {
        return getGeoServiceIntent(DelayedLocationFetchReceiver.class, tag, response);
    }

    /**
     * Builds a broadcast intent for the given receiver with the tag and creation time; the
     * receiver copies these extras into the GeoService intent. With a reply, only positive gms_*
     * values are copied, so absent keys (read as -1) and zeros leave processCommand's defaults in
     * force.
     */
    public static Intent getGeoServiceIntent(Class<?> receiver, String tag, JSONObject response) {
        Context ctx = MainApplication.sharedApplication();
        Intent intent = new Intent(ctx, receiver);
        intent.putExtra(GeoService.EXTRA_TAG, tag);
        intent.putExtra(GeoService.EXTRA_INTENT_TIME, System.currentTimeMillis());

        if (response != null) {
            // optString yields an empty string for a missing key, so the provider extra is set
            // whenever a reply is given.
            String provider = response.optString("provider");
            if (provider != null) { intent.putExtra(GeoService.EXTRA_PROVIDER, provider); }
            long gms_expiration_duration_ms = response.optLong("gms_expiration_duration_ms", -1);
            if (gms_expiration_duration_ms > 0) { intent.putExtra(GeoService.EXTRA_GMS_EXPIRATION_DURATION_MS, gms_expiration_duration_ms); }
            long gms_deadline_ms = response.optLong("gms_deadline_ms", -1);
            if (gms_deadline_ms > 0) { intent.putExtra(GeoService.EXTRA_GMS_DEADLINE_MS, gms_deadline_ms); }
            double gms_worst_acceptable_acc = response.optLong("gms_worst_acceptable_acc", -1);
            if (gms_worst_acceptable_acc > 0) { intent.putExtra(GeoService.EXTRA_GMS_WORST_ACCEPTABLE_ACC, gms_worst_acceptable_acc); }
            double gms_fastest_interval_ms = response.optLong("gms_fastest_interval_ms", -1);
            if (gms_fastest_interval_ms > 0) { intent.putExtra(GeoService.EXTRA_GMS_FASTEST_INTERVAL_MS, gms_fastest_interval_ms); }
            long gms_interval_ms = response.optLong("gms_interval_ms", -1);
            if (gms_interval_ms > 0) { intent.putExtra(GeoService.EXTRA_GMS_INTERVAL_MS, gms_interval_ms); }
            long gms_num_updates = response.optInt("gms_num_updates", -1);
            if (gms_num_updates > 0) { intent.putExtra(GeoService.EXTRA_GMS_NUM_UPDATES, gms_num_updates); }
        }
        return intent;
    }

    public static void startService(String tag, boolean forceNewAlarm) {
        Context ctx = MainApplication.sharedApplication();
        // The intent has no extras. onStartCommand therefore releases nothing, and processCommand,
        // having no location, requests a new fix.
        Intent serviceIntent = new Intent(ctx, GeoService.class);
        ctx.startService(serviceIntent);
    }

    /**
     * Drops the hold processCommand took; a receiver's hold is released separately in
     * onStartCommand.
     */
    private void releaseWakelockAndStopSelf() {
        Utils.safelyReleaseWakeLock(sharedWakeLock());
        stopSelf();
    }
}
