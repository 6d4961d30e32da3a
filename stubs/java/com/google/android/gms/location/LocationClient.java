// Stand-in for the Play services 3.x-5.x LocationClient, which no served library holds. It does the
// work with the platform LocationManager: connecting always succeeds (reported on the main thread),
// locations come from the device's providers, and geofences are kept in this process and checked
// against every new location; a crossing sends the fence's PendingIntent (one intent for all fences
// of that PendingIntent crossed the same way by the same location), and a stay inside a fence for
// its loitering delay sends a dwell, with the extras that getGeofenceTransition /
// getTriggeringGeofences (and GeofencingEvent) read back. Fences live as long as the app's process.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private static Watcher watcher;

    private final Watcher appWatcher;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connecting;
    private boolean connected;

    /**
     * Connecting cannot fail here, so the failure listener is never called.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.appWatcher = watcher(context.getApplicationContext());
        this.callbacks = callbacks;
    }

    /**
     * Play services can fail to connect and report it; here connecting only posts onConnected to
     * the main looper, so isConnected stays false until that message runs.
     */
    public void connect() {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * The newest last known location of all providers, or null.
     */
    public Location getLastLocation() {
        // Play services answers from its fused provider; here each platform provider's last fix is
        // compared only by getTime, so the newest fix wins whatever its accuracy.
        Location last = null;
        for (String provider : appWatcher.locationManager.getAllProviders()) {
            Location location = appWatcher.locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // Play services throws IllegalStateException when the client is not connected; no such
        // check is made here.
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new PlatformListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, platformListener);
        appWatcher.request(request, platformListener);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            appWatcher.locationManager.removeUpdates(platformListener);
        }
    }

    /**
     * Each location is sent with the PendingIntent under "com.google.android.location.LOCATION".
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        appWatcher.requestUpdates(request, callbackIntent);
    }

    public void removeLocationUpdates(PendingIntent callbackIntent) {
        appWatcher.removeUpdates(callbackIntent);
    }

    /**
     * A fence whose request id is already registered replaces the old one.
     */
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).requestId;
        }
        appWatcher.addFences(geofences, pendingIntent);
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
    }

    public void removeGeofences(List<String> geofenceRequestIds, OnRemoveGeofencesResultListener listener) {
        appWatcher.removeFences(geofenceRequestIds, null);
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS,
                geofenceRequestIds.toArray(new String[geofenceRequestIds.size()]));
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        appWatcher.removeFences(null, pendingIntent);
        listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
    }

    /**
     * The in-process watcher sends no error intents.
     */
    public static boolean hasError(Intent intent) {
        return false;
    }

    public static int getErrorCode(Intent intent) {
        return -1;
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        return GeofencingEvent.fromIntent(intent).getTriggeringGeofences();
    }

    public static int getGeofenceTransition(Intent intent) {
        return GeofencingEvent.fromIntent(intent).getGeofenceTransition();
    }

    /**
     * One watcher per application: clients made by different components share the fences and the
     * PendingIntent registrations.
     */
    private static synchronized Watcher watcher(Context app) {
        if (watcher == null || watcher.app != app) {
            watcher = new Watcher(app);
        }
        return watcher;
    }

    private abstract static class PlatformListener implements android.location.LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        // Null until the first location is checked.
        Boolean inside;
        long enteredAt;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : System.currentTimeMillis() + geofence.expirationDuration;
        }
    }

    private static final class Watcher extends PlatformListener {
        final Context app;
        final LocationManager locationManager;
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<Fence> fences = new ArrayList<Fence>();
        final Map<PendingIntent, android.location.LocationListener> updates =
                new HashMap<PendingIntent, android.location.LocationListener>();

        Watcher(Context app) {
            this.app = app;
            this.locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * The network provider if it is on, else GPS if on, else the passive provider.
         */
        String provider() {
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
            return providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        }

        void request(LocationRequest request, android.location.LocationListener listener) {
            // Only the interval and smallest displacement reach LocationManager, and the provider
            // is chosen by what is enabled rather than by the request's priority, unlike Play
            // services, which fuses providers.
            locationManager.requestLocationUpdates(provider(), request.interval, request.smallestDisplacement,
                    listener, Looper.getMainLooper());
        }

        synchronized void requestUpdates(LocationRequest request, final PendingIntent pendingIntent) {
            removeUpdates(pendingIntent);
            android.location.LocationListener listener = new PlatformListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        pendingIntent.send(app, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                    } catch (PendingIntent.CanceledException e) {
                        removeUpdates(pendingIntent);
                    }
                }
            };
            updates.put(pendingIntent, listener);
            request(request, listener);
        }

        synchronized void removeUpdates(PendingIntent pendingIntent) {
            android.location.LocationListener listener = updates.remove(pendingIntent);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }

        synchronized void addFences(List<Geofence> geofences, PendingIntent pendingIntent) {
            List<String> ids = new ArrayList<String>();
            for (Geofence geofence : geofences) {
                ids.add(geofence.requestId);
            }
            removeFences(ids, null);
            boolean wasEmpty = fences.isEmpty();
            for (Geofence geofence : geofences) {
                fences.add(new Fence(geofence, pendingIntent));
            }
            if (wasEmpty && !fences.isEmpty()) {
                request(new LocationRequest(), this);
            }
        }

        /**
         * Removes the fences with the given ids, or else those sent with the given PendingIntent.
         */
        synchronized void removeFences(List<String> ids, PendingIntent pendingIntent) {
            boolean hadFences = !fences.isEmpty();
            Iterator<Fence> it = fences.iterator();
            while (it.hasNext()) {
                Fence fence = it.next();
                if (ids != null ? ids.contains(fence.geofence.requestId) : fence.pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
            if (hadFences && fences.isEmpty()) {
                locationManager.removeUpdates(this);
            }
        }

        /**
         * Sends ENTER the first time a location falls inside a fence (also right after it was added)
         * and EXIT when a location falls outside a fence last seen inside, if the fence watches that
         * transition; DWELL when the fence is still registered and not left since, its loitering
         * delay after the entry.
         */
        @Override
        public void onLocationChanged(Location location) {
            List<Fence> crossed = new ArrayList<Fence>();
            synchronized (this) {
                long now = System.currentTimeMillis();
                float[] distance = new float[1];
                Iterator<Fence> it = fences.iterator();
                while (it.hasNext()) {
                    Fence fence = it.next();
                    // Expiry is checked only when a location arrives, so an expired fence stays
                    // registered until the next fix; Play services stops tracking it once its
                    // duration ends.
                    if (now > fence.expiresAt) {
                        it.remove();
                        continue;
                    }
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            fence.geofence.latitude, fence.geofence.longitude, distance);
                    boolean inside = distance[0] <= fence.geofence.radius;
                    if (fence.inside == null ? inside : inside != fence.inside) {
                        crossed.add(fence);
                    }
                    fence.inside = inside;
                }
                if (fences.isEmpty()) {
                    locationManager.removeUpdates(this);
                }
            }
            for (final Fence fence : crossed) {
                if (fence.inside && (fence.geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    final long enteredAt = fence.enteredAt = System.currentTimeMillis();
                    final Location entry = location;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fences.contains(fence) && fence.inside && fence.enteredAt == enteredAt) {
                                send(fence.pendingIntent, Geofence.GEOFENCE_TRANSITION_DWELL, new String[] {fence.geofence.requestId}, entry);
                            }
                        }
                    }, fence.geofence.loiteringDelay);
                }
            }
            // One intent per PendingIntent and transition lists the fences crossed, in the order added.
            for (int transition : new int[] {Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT}) {
                Map<PendingIntent, List<String>> ids = new LinkedHashMap<PendingIntent, List<String>>();
                for (Fence fence : crossed) {
                    if ((fence.inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT) == transition
                            && (fence.geofence.transitionTypes & transition) != 0) {
                        if (!ids.containsKey(fence.pendingIntent)) {
                            ids.put(fence.pendingIntent, new ArrayList<String>());
                        }
                        ids.get(fence.pendingIntent).add(fence.geofence.requestId);
                    }
                }
                for (Map.Entry<PendingIntent, List<String>> sent : ids.entrySet()) {
                    send(sent.getKey(), transition, sent.getValue().toArray(new String[0]), location);
                }
            }
        }

        void send(PendingIntent pendingIntent, int transition, String[] requestIds, Location location) {
            Intent extras = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds)
                    .putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
            try {
                pendingIntent.send(app, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                removeFences(null, pendingIntent);
            }
        }
    }
}
